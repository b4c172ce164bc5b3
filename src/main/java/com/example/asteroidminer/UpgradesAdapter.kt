/*
 * Builds each row of the upgrade shop list: the upgrade's name, its cost and level requirement,
 * and a buy button whose label says why a purchase is blocked. getView reads the shared
 * GameManager state (player data, the ship's purchased upgrades and today's purchase count) to
 * decide whether the upgrade can be bought. General rules are checked first, then per-upgrade
 * rules that can overwrite the result. A click deducts credits, bumps the upgrade's count,
 * reapplies all upgrade effects, refreshes the activity's player info and redraws the list so
 * every row is checked again.
 */
package com.example.asteroidminer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView

/**
 * The context is typed as UpgradesActivity so the click handler can call its updatePlayerInfo.
 */
class UpgradesAdapter(private val context: UpgradesActivity, private val upgrades: List<Upgrade>) :
    ArrayAdapter<Upgrade>(context, R.layout.list_item_upgrade, upgrades) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when one is supplied; attachToRoot is false because the list
        // attaches the returned view itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_upgrade, parent, false)
        val upgrade = getItem(position)!!
        val upgradeName: TextView = view.findViewById(R.id.upgradeName)
        val upgradeCost: TextView = view.findViewById(R.id.upgradeCost)
        val purchaseButton: Button = view.findViewById(R.id.purchaseButton)
        // Purchases are counted per exact upgrade name, defaulting to 0 for upgrades never bought.
        val purchasedCount = GameManager.playerShip.purchasedUpgrades.getOrDefault(upgrade.name, 0)
        // Upgrades matched here stack, show an "(xN)" count and are never shown as Installed; the
        // substring tests are case-sensitive.
        val isRepeatable = upgrade.name.contains("cargo") || upgrade.name.contains("fuel tank") || upgrade.name.contains("Hull Expansion") || upgrade.name.startsWith("Emergency Facility Warp")
        // A non-repeatable upgrade counts as installed after one purchase.
        val isInstalled = purchasedCount > 0 && !isRepeatable

        upgradeName.text = if (isRepeatable && purchasedCount > 0) "${upgrade.name} (x$purchasedCount)" else upgrade.name
        upgradeCost.text = "Cost: ${upgrade.cost} Cr. (Lvl Req: ${upgrade.levelRequired}) "

        var canPurchase = true
        var buttonText = "Buy"
        // Only the first failing rule in this else-if chain sets the label, so an installed
        // upgrade the player can't afford still shows "Installed". The daily limit blocks once
        // four or more upgrades were bought today.
        if (isInstalled) { canPurchase = false; buttonText = "Installed" }
        else if (GameManager.playerData.miningLevel < upgrade.levelRequired) { canPurchase = false; buttonText = "Lvl Locked" }
        else if (GameManager.playerData.totalCredits < upgrade.cost) { canPurchase = false; buttonText = "No Credits" }
        else if (GameManager.upgradesPurchasedToday >= 4) { canPurchase = false; buttonText = "Daily Limit" }

        // Fuel tanks are capped at a tenth of max hull. For example, a hull of 3000 gives a cap of
        // 300, and buying is blocked once totalFuel reaches it.
        if (upgrade.name.contains("fuel tank")) { val fuelCap = GameManager.playerShip.maxHullStrength / 10; if (GameManager.playerShip.totalFuel >= fuelCap) { canPurchase = false; buttonText = "Fuel Cap" } }
        // The insurance price rises 50000 per past claim from a 100000 base, so two claims give
        // 200000. This price replaces the shown cost and is used for the credit check.
        if (upgrade.name == "Ship Destruction Insurance") { val nextClaimCost = (GameManager.playerData.insuranceClaims * 50000) + 100000; upgradeCost.text = "Cost: $nextClaimCost Cr. (Lvl Req: ${upgrade.levelRequired}) "; if (GameManager.playerData.totalCredits < nextClaimCost) { canPurchase = false; buttonText = "No Credits" } }
        if (upgrade.name.startsWith("Fuel Scoop")) {
            // Levels 1 to 3 need 3000, 4000 or 5000 hull; any other level maps to 0, which always
            // passes.
            val requiredHull = when(upgrade.name) { "Fuel Scoop Level 1"->3000;"Fuel Scoop Level 2"->4000;"Fuel Scoop Level 3"->5000;else->0 }
            upgradeCost.append(" | Hull Req: $requiredHull")
            if (GameManager.playerShip.maxHullStrength < requiredHull) { canPurchase = false; buttonText = "Hull Req" }
            // From level 2 on, each scoop level needs the previous level already bought. These
            // checks run after the hull check, so their label wins when both fail.
            if (upgrade.name == "Fuel Scoop Level 2") { if (!GameManager.playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 1")) { canPurchase = false; buttonText = "Req Lvl 1" } }
            if (upgrade.name == "Fuel Scoop Level 3") { if (!GameManager.playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 2")) { canPurchase = false; buttonText = "Req Lvl 2" } }
            if (upgrade.name == "Fuel Scoop Level 4") { if (!GameManager.playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 3")) { canPurchase = false; buttonText = "Req Lvl 3" } }
            if (upgrade.name == "Fuel Scoop Level 5") { if (!GameManager.playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 4")) { canPurchase = false; buttonText = "Req Lvl 4" } }
            if (upgrade.name == "Fuel Scoop Level 6") { if (!GameManager.playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 5")) { canPurchase = false; buttonText = "Req Lvl 5" } }
        }
        // The prerequisite is met by any purchased key that starts with the given prefix.
        if (upgrade.name.startsWith("Scanner Enhancement MK2a") && GameManager.playerShip.purchasedUpgrades.keys.none { it.startsWith("Scanner enhancement MK1a") }) { canPurchase = false; buttonText = "Req MK1a" }
        if (upgrade.name.startsWith("Facility Scanner Recalibration MK2") && !GameManager.playerShip.purchasedUpgrades.containsKey("Facility Scanner Recalibration MK1")) { canPurchase = false; buttonText = "Req MK1" }
        if (upgrade.name.startsWith("Facility Scanner Recalibration MK3") && !GameManager.playerShip.purchasedUpgrades.containsKey("Facility Scanner Recalibration MK2")) { canPurchase = false; buttonText = "Req MK2" }
        if (upgrade.name.startsWith("Scanner Enhancement MK2b") && GameManager.playerShip.purchasedUpgrades.keys.none { it.startsWith("Scanner enhancement MK1b") }) { canPurchase = false; buttonText = "Req MK1b" }
        if (upgrade.name.startsWith("Transponder Data Level 2") && !GameManager.playerShip.purchasedUpgrades.containsKey("Transponder Data Level 1")) { canPurchase = false; buttonText = "Req Lvl 1" }
        if (upgrade.name.startsWith("Transponder Data Level 3") && !GameManager.playerShip.purchasedUpgrades.containsKey("Transponder Data Level 2")) { canPurchase = false; buttonText = "Req Lvl 2" }
        if (upgrade.name.startsWith("Transponder Data Level 4") && !GameManager.playerShip.purchasedUpgrades.containsKey("Transponder Data Level 3")) { canPurchase = false; buttonText = "Req Lvl 3" }
        if (upgrade.name.startsWith("Interleaved Scanner Level 2 Upgrade") && !GameManager.playerShip.purchasedUpgrades.containsKey("Interleaved Scanner Level 1 Upgrade")) { canPurchase = false; buttonText = "Req Lvl 1" }
        if (upgrade.name.startsWith("Interleaved Scanner Level 3 Upgrade") && !GameManager.playerShip.purchasedUpgrades.containsKey("Interleaved Scanner Level 2 Upgrade")) { canPurchase = false; buttonText = "Req Lvl 2" }


        purchaseButton.isEnabled = canPurchase
        purchaseButton.text = buttonText
        // The listener captures canPurchase as it was when the row was bound.
        purchaseButton.setOnClickListener {
            if (canPurchase) {
                // The purchase is recorded with GameManager before any credits change.
                GameManager.recordUpgradePurchase()
                // The insurance price is recomputed with the same formula as the displayed one, so
                // the deducted amount matches what the row showed.
                val costToDeduct = if (upgrade.name == "Ship Destruction Insurance") (GameManager.playerData.insuranceClaims * 50000) + 100000 else upgrade.cost
                GameManager.playerData.totalCredits -= costToDeduct
                val currentCount = GameManager.playerShip.purchasedUpgrades.getOrDefault(upgrade.name, 0)
                GameManager.playerShip.purchasedUpgrades[upgrade.name] = currentCount + 1
                // Effects are reapplied from the whole upgrade map after the count changes.
                GameManager.applyAllUpgradeEffects()
                context.updatePlayerInfo()
                // Rebinding every row lets the other buttons reflect the reduced credits and the
                // new daily count.
                notifyDataSetChanged()
            }
        }
        return view
    }
}
