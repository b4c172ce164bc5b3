/*
 * Holds the game's fixed reference data in one singleton and builds the starting ship. The tables
 * are tied together by exact strings. Full faction names key the acronym, subclass and rank-title
 * maps. Item strings carried by mining events match names in itemInteractions, specialItems or
 * upgrades. Integer keys from 0 to 20 index resourceProbabilities. Several event, travel and
 * resource lists repeat entries, so a uniform pick over them favours some outcomes. Every table is
 * exposed through read-only List, Set or Map types, and the one method builds a new ship on each
 * call.
 */
package com.example.asteroidminer

/**
 * As a Kotlin object, GameData is created once, on first access to any member, and the JVM guards
 * that initialization, so every caller sees the same table instances. All tables are built in that
 * single step, so an exception thrown by any initializer would make the whole object unusable, not
 * only the table that failed.
 */
object GameData {
    /**
     * Twelve species names. Aquatic, Silicoid and Cyborgs also appear as the fourth argument of
     * itemInteractions entries, and the comparison is by string equality, so renaming one of them
     * here means renaming it there as well.
     */
    val species = listOf(
        "Sylvan",
        "High-G Humanoid",
        "Mechanoid",
        "Silicoid",
        "Methanoid",
        "Aquatic",
        "Greys",
        "Insectoids",
        "Reptoids",
        "Cthonic",
        "Cyborgs",
        "Human"
    )

    /**
     * Twelve full faction names, each ending in its acronym in parentheses. These exact strings
     * are the keys of factionAcronyms, factionSubclasses and factionRankTitles, and they reappear
     * in primaryFactions and itemInteractions. An edit to a name must be made in all those places,
     * or a Map lookup returns null.
     */
    val factions: List<String> = listOf(
        "Axillian Surgeons Coalition (ASC)",
        "Chiaroscuro Collective (CC)",
        "Engineers Foundation (EF)",
        "Federation of United Scientists (FUS)",
        "Imperial Navy (IN)",
        "Imperial Royalty (IR)",
        "Mercantile Hegemony (MH)",
        "Scouting Confederation (SC)",
        "Psi-Corps (PC)",
        "Galactic Library (GL)",
        "Mining and Geological Consortium (MGC)",
        "Smugglers (SM)"
    )

    /**
     * Eight guild names. Technomages, Travellers, Archaeologists and Culinarists reappear as
     * buyers in itemInteractions. Thieves, Higher-Hunters, Bounty-Hunters and Androids have no
     * matching entry anywhere in this object.
     */
    val guilds: List<String> = listOf(
        "Thieves",
        "Archaeologists",
        "Travellers",
        "Technomages",
        "Higher-Hunters",
        "Culinarists",
        "Bounty-Hunters",
        "Androids"
    )

    /**
     * Holds the first ten entries of factions, leaving out the Mining and Geological Consortium
     * and the Smugglers. setOf keeps insertion order and gives fast contains checks, but
     * membership is by string equality, so the text must match factions character for character.
     */
    val primaryFactions: Set<String> = setOf(
        "Axillian Surgeons Coalition (ASC)", "Chiaroscuro Collective (CC)", "Engineers Foundation (EF)",
        "Federation of United Scientists (FUS)", "Imperial Navy (IN)", "Imperial Royalty (IR)",
        "Mercantile Hegemony (MH)", "Scouting Confederation (SC)", "Psi-Corps (PC)",
        "Galactic Library (GL)"
    )

    /**
     * Twelve levels ordered from best to worst. The second value steps down by one, from 6 to -5.
     * The third value falls strictly: 76, 51, 31, 16, 6, 1, 0, -1, -6, -16, -31, -51. Its gaps
     * (25, 20, 15, 10, 5, 1, 1, 5, 10, 15, 20) mirror each other around the Tolerated entry at 0.
     * A new level must keep this descending order, because any scan from the top that stops at its
     * first match depends on it.
     */
    val reputationLevels = listOf(
        ReputationLevel("Fully Trusted", 6, 76), ReputationLevel("Acquainted", 5, 51),
        ReputationLevel("Liked", 4, 31), ReputationLevel("Familiar", 3, 16),
        ReputationLevel("Helped out", 2, 6), ReputationLevel("Heard Rumours", 1, 1),
        ReputationLevel("Tolerated", 0, 0), ReputationLevel("Ignored", -1, -1),
        ReputationLevel("Hostile", -2, -6), ReputationLevel("Outlawed", -3, -16),
        ReputationLevel("Hunted", -4, -31), ReputationLevel("Most Wanted", -5, -51)
    )

    /**
     * Maps each full faction name to the text inside its parentheses, for example "Psi-Corps (PC)"
     * to "PC". Its twelve keys are exactly the twelve entries of factions. A name missing from
     * this map makes get return null rather than throw, so a typo shows up later as a missing
     * acronym.
     */
    val factionAcronyms: Map<String, String> = mapOf(
        "Axillian Surgeons Coalition (ASC)" to "ASC", "Chiaroscuro Collective (CC)" to "CC",
        "Engineers Foundation (EF)" to "EF", "Federation of United Scientists (FUS)" to "FUS",
        "Imperial Navy (IN)" to "IN", "Imperial Royalty (IR)" to "IR",
        "Mercantile Hegemony (MH)" to "MH", "Scouting Confederation (SC)" to "SC",
        "Psi-Corps (PC)" to "PC", "Galactic Library (GL)" to "GL",
        "Mining and Geological Consortium (MGC)" to "MGC", "Smugglers (SM)" to "SM"
    )

    /**
     * Only six factions have subclasses, each with exactly two, and get returns null for the other
     * six. Each SubclassInfo name is also a key in that faction's inner map in factionRankTitles,
     * so a subclass must be renamed in both tables at once.
     */
    val factionSubclasses: Map<String, List<SubclassInfo>> = mapOf(
        "Scouting Confederation (SC)" to listOf(SubclassInfo("Navigator", "Better chance to avoid certain in-flight hazards, option to avoid others entirely if desired."), SubclassInfo("Cartographer", "Better fuel economy, higher chance to find debris.")),
        "Imperial Navy (IN)" to listOf(SubclassInfo("Combat Specialist", "Heavy Weapon- Autocannon (Ball) or Gatling Laser (E)"), SubclassInfo("Defence Specialist", "Battle Frame Armor")),
        "Engineers Foundation (EF)" to listOf(SubclassInfo("Roboticist", "Robotic Companion, superior melee assault"), SubclassInfo("Dronicist", "Drone Companion, superior defensive capabilities")),
        "Axillian Surgeons Coalition (ASC)" to listOf(SubclassInfo("Chemist", "Chemgun, Organic Debuffs, Organic damage focus"), SubclassInfo("Nanotechnician", "Nanotool, Mechaniform Debuffs, Mechaniform damage focus")),
        "Chiaroscuro Collective (CC)" to listOf(SubclassInfo("Infiltrator", "Damascinium Katana, improved cloaking, party cloaking"), SubclassInfo("Shadow-Walker", "Phasing Misericord, improved evasion, party evasion")),
        "Mercantile Hegemony (MH)" to listOf(SubclassInfo("Trader", "Free storage of materials and items at facilities, Trading bonuses"), SubclassInfo("Smuggler", "Black/Grey/Red market access, Smuggling Compartment, immune to IN interdiction"))
    )

    /**
     * Rank titles by faction, then by subclass. The six factions with subclasses key their titles
     * by subclass name. Imperial Royalty, the Federation of United Scientists, Psi-Corps and the
     * Galactic Library use the single key "default", and the Consortium and the Smugglers have no
     * entry. Most lists hold eleven titles, but the Shadow-Walker list holds twelve, so any index
     * must be bounded by that list's own size. The Chiaroscuro inner map orders its keys
     * differently from factionSubclasses, which does not affect keyed lookup.
     */
    val factionRankTitles: Map<String, Map<String, List<String>>> = mapOf(
        "Scouting Confederation (SC)" to mapOf(
            "Navigator" to listOf("Skyman, Basic", "Skyman", "Skyman, First Class", "Senior Skyman", "Sky Sergeant", "Skymaster Sergeant", "Senior Skymaster Sgt.", "Sky Chief", "Sector Sky Chief", "Quadrant Operations Controller", "Flight Marshal"),
            "Cartographer" to listOf("Trainee Pilot", "Junior Pilot", "Pilot", "Ace Pilot", "Star Pilot", "Sky Captain", "Squadron Leader", "Wing Commander", "Fleet Commander", "Flight Marshal", "Senior Skymarshal")
        ),
        "Imperial Navy (IN)" to mapOf(
            "Combat Specialist" to listOf("Spacer", "Spacer, First Class", "Spacelance Corporal", "Space Corporal", "Gunnery Sergeant", "Luna Sergeant", "Terra Sergeant", "Sol Sergeant", "Sergeant Of The Arm", "Master Sergeant Of The Arm", "Master Sergeant Of The IN"),
            "Defence Specialist" to listOf("Ensign", "Ensign, First Class", "Sub-Lieutenant", "2nd Lieutenant", "1st Lieutenant", "Lieutenant", "Lieutenant Commander", "Commander", "Admiral", "Fleet Commander", "Fleet Admiral")
        ),
        "Engineers Foundation (EF)" to mapOf(
            "Roboticist" to listOf("Combat Mechanic", "Robotic Combat Specialist", "Tactical Robotic Operator", "Tactical Robotic Coordinator", "Tactical Robotic Controller", "Mechanized Infantry Operator", "Cybernetic Enhancer", "Heavy Metal Technician", "War Machine Strategist", "Field Repair Expert", "Master Roboticist"),
            "Dronicist" to listOf("Drone Architect", "Drone Defense Specialist", "Tactical Drone Operator", "Tactical Drone Coordinator", "Tactical Drone Controller", "Remote Surveillance Engineer", "Defensive Systems Enhancer", "Light Metal Technician", "Shielding Drone Strategist", "Field Defense Expert", "Master Dronicist")
        ),
        "Axillian Surgeons Coalition (ASC)" to mapOf(
            "Chemist" to listOf("Chemical Field Responder", "Pharmacological Technician", "Medicinal Chemist", "Toxicology Specialist", "Chemical Specialist", "Biochemical Surgeon", "Synthetic Biology Architect", "Nutraceutical Engineer", "Virology Chemist", "Chief of Chemotherapeutics", "Master Chemist"),
            "Nanotechnician" to listOf("Nanite Responder", "Nano-Pharma Technician", "Nanomedicine Practitioner", "Molecular Repair Specialist", "Augmentation Engineer", "Nano-Surgeon", "Nano-Therapy Innovator", "Bio-Nanotech Specialist", "Nanostructure Manipulator", "Nanomedical Officer", "Master Nanotechnician")
        ),
        "Chiaroscuro Collective (CC)" to mapOf(
            "Shadow-Walker" to listOf("Shadow Walker", "Stalker", "Tracker", "Backstabber", "Silent Runner", "Gloom Operative", "System Saboteur", "Shadowblade", "Terminator", "Invisible Stalker", "Hunter-Seeker", "Doom Stalker"),
            "Infiltrator" to listOf("Corporate Spy", "Data Thief", "Cyber Infiltrator", "Network Ghoul", "Impersonation Specialist", "Digital Disruptor", "Network Ghost", "System Re-Router", "Network Phantom", "System Master", "1337")
        ),
        "Mercantile Hegemony (MH)" to mapOf(
            "Trader" to listOf("Free Agent", "Haggler", "Exchanger", "Marketeer", "Broker", "Negotiator", "Lieutenant-Merchant", "Merchant", "Merchant Captain", "Merchant Commander", "Merchant Prince"),
            "Smuggler" to listOf("Derivative Dealer", "Trafficker", "Rogue Trader", "Rogue Trader, First Class", "Shadow Broker", "Blockade Runner", "Smuggler", "Pirate", "Pirate Captain", "Pirate Commander", "Pirate King")
        ),
        "Imperial Royalty (IR)" to mapOf("default" to listOf("Imperial Heir", "Grand Noble", "Royal Regent", "High Noble", "Sovereign Noble", "Councilor of the Imperium", "Noble Protector", "Chancellor of the Empire", "Sector Sovereign", "Quadrant Sovereign", "Imperial Sovereign")),
        "Federation of United Scientists (FUS)" to mapOf("default" to listOf("Research Trainee", "Field Scientist", "Laboratory Specialist", "Junior Xeno Specialist", "Xeno Species Specialist", "Xenoflora Researcher", "Xenofauna Researcher", "Xeno Artifact Specialist", "Precursor Analyst", "Artilect Analyst", "United Scientists Director")),
        "Psi-Corps (PC)" to mapOf("default" to listOf("Empath", "Telepath", "Kinetecist", "Firestarter", "Cryonicist", "Graviticist", "Psi-Cop", "Bester-Class", "Jedian", "Vornol-Class", "Talianic")),
        "Galactic Library (GL)" to mapOf("default" to listOf("Junior Knowledge Keeper", "Archivist", "Data Curator", "Information Specialist", "Research Librarian", "Culture Conservator", "Archive Retreival Specialist", "Knowledge Coordinator", "Data Resource Manager", "Chief Archivist", "Galactic Librarian"))
    )

    /**
     * Fifty-five strings: forty-one sayings, with the literal "DONATE" repeated fourteen times
     * between them. A uniform random pick over this list returns "DONATE" with probability 14/55,
     * roughly one draw in four. Adding or removing either kind of entry shifts that ratio.
     */
    val sylvanSayings: List<String> = listOf("The World Trees offer sanctuary to all", "Growth is the nature of all things", "Stars are the ultimate source of life and death", "DONATE", "You have been, and always shall be, my friend", "DONATE", "Shadows need light", "There is darkness within, as well as without", "Cryptic utterances are...", "DONATE", "Resistance is never futile", "DONATE", "A seed grows well in fertile soil", "Flowers blossom in the wellspring of the mind", "The formulae of consciousness is a conundrum", "DONATE", "The difference in the rate of change is the only constant", "Variables are not all they're cracked up to be", "Does a hitch-hiker really need a guide?", "Change is a requirement of growth", "DONATE", "Vacuum is not empty", "The void is full", "Never step on the cat's tail", "Only Azathoth sleeps forever", "DONATE", "Chaos is the baseline of awareness", "The destroyer draws closer", "The oldest stars are too old for this universe", "DONATE", "Do not take that which you can not hold", "Controlling the mind is harder than shoveling eels", "Avoid SCP rated systems at all costs", "DONATE", "Where did all the birds go?", "Understanding is an illusion of perception", "DONATE", "When you let go of direction, where does the journey take you?", "What flavors emerge when words are left off the table?", "Can movement be found in stillness?", "Where do we arrive when we seek approval from afar?", "What do you see when you look closely at nothing?", "DONATE", "If you listen without intent to reply, how full does the cup become?", "If you understand, things are just as they are; if you do not understand, things are just as they are.", "DONATE", "No leaf ever falls in the wrong place.", "To think in terms of neither acceptance nor rejection is the most subtle mind.", "DONATE", "Do not seek the truth, only cease to cherish opinions.", "Do not mistake the finger pointing at a moon for a moon.", "Fire does not burn itself, water does not wash itself.", "The tighter you squeeze, the less you have.", "DONATE", "When I let go of what I am, I become what I might be.")

    /**
     * Fifteen entries in which repeats act as weights under a uniform index pick. COMMON_RESOURCE
     * appears 4 times, UNCOMMON_RESOURCE 3, WORTHLESS_CRATES 2, RARE_RESOURCE 2, and each of the
     * other four once. For example, COMMON_RESOURCE comes up 4/15 of the time, about 27%, and
     * adding or removing any duplicate changes the odds of every entry.
     */
    val travelEvents = listOf(
        TravelEvent("LUXURY_GOODS"), TravelEvent("DATA_PACKET"), TravelEvent("BIOCHIP"), TravelEvent("RESCUE_MISSION"),
        TravelEvent("COMMON_RESOURCE"), TravelEvent("COMMON_RESOURCE"), TravelEvent("COMMON_RESOURCE"), TravelEvent("COMMON_RESOURCE"),
        TravelEvent("WORTHLESS_CRATES"), TravelEvent("WORTHLESS_CRATES"),
        TravelEvent("UNCOMMON_RESOURCE"), TravelEvent("UNCOMMON_RESOURCE"), TravelEvent("UNCOMMON_RESOURCE"),
        TravelEvent("RARE_RESOURCE"), TravelEvent("RARE_RESOURCE")
    )

    /**
     * Keyed by the integers 1 to 6, so any other key makes get return null. None of the three
     * FactionPresence values falls as the key rises. The first runs 3, 4, 4, 5, 5, 6, the second
     * 1, 2, 3, 3, 4, 4, and the third 2, 2, 2, 3, 3, 4.
     */
    val facilityPresence = mapOf(
        1 to FactionPresence(3, 1, 2), 2 to FactionPresence(4, 2, 2), 3 to FactionPresence(4, 3, 2),
        4 to FactionPresence(5, 3, 3), 5 to FactionPresence(5, 4, 3), 6 to FactionPresence(6, 4, 4)
    )

    /**
     * Twenty-one buyer entries. The first string matches item strings carried by mining events,
     * such as "Gemstones" from the Operator error event. The second value agrees with the message
     * text where the message quotes it, as with 75000 for the tank and "75,000 credits". The
     * fourth names a faction, guild or species from the lists above, or a value outside them, such
     * as "Black Market Present" or "Special". The third string is non-empty only for the Black
     * Box, Dormant Silicoid Larvae and Potted Plant entries, and each of those has a second value
     * of 0.
     */
    val itemInteractions: List<ItemInteraction> = listOf(
        ItemInteraction("Superweapon Location Data", 25000, "", "Imperial Navy (IN)", "This data is vital to Imperial security. Your service has been noted, Captain. Here is your payment."),
        ItemInteraction("Precursor Data Crystal", 10000, "", "Technomages", "This will further our goals.(Hands you a fresh orange blossom...none of those trees within parsecS...Huh...How?)"),
        ItemInteraction("Alien Pistol", 15000, "", "Engineers Foundation (EF)", "Good find! We'll buy any more of these you stumble across!"),
        ItemInteraction("Vacuum Fungus", 5000, "", "Federation of United Scientists (FUS)", "Ahh these beauties are rare! Thank you for your keen eyes!"),
        ItemInteraction("Alien Artifact", 7500, "", "Travellers", "We seek and we find. This will help us find."),
        ItemInteraction("Black Market Goods", 5000, "", "Black Market Present", "A shady individual sidles up to you and says: \"I'll take those off your hands. Make sure the Navy don't catch you with any of these!\""),
        ItemInteraction("Gemstones", 500, "", "Smugglers (SM)", "Shiny things for a shiny price. A pleasure doing business with you, Captain."),
        ItemInteraction("Black Box", 0, "+10 Fuel expansion", "Scouting Confederation (SC)", "Thank you for helping to make space travel safer, each one of these saves lives and unlocks a mystery!"),
        ItemInteraction("Space Remora Larvae", 4000, "", "Aquatic", "We guard and nurture. Thanks is given."),
        ItemInteraction("Dormant Silicoid Larvae", 0, "+10 Cargo expansion", "Silicoid", "Young. Unruly, unknowing. Only driven by hunger. Will teach the ways of rock and crystal."),
        ItemInteraction("Alien Pistol Bio-cells", 500, "", "Engineers Foundation (EF)", "Yep, thanks. Those pistols aren't much use without these!"),
        ItemInteraction("Primordial Life", 2500, "", "Axillian Surgeons Coalition (ASC)", "Ahh! We shall use these to unlock the secrets of the primary strands!"),
        ItemInteraction("Luminescent Biogel", 1500, "", "Cyborgs", "Eases functions and transitions. More is better."),
        ItemInteraction("T-72M Tank", 75000, "", "Archaeologists", "Wow! Now this IS a find. History will be vindicated! We'll transfer 75,000 credits for your trouble."),
        ItemInteraction("Invasive Biological Agent", 50000, "", "Axillian Surgeons Coalition (ASC)", "Hazard team dispatched for containment protocol Alpha. Thank you for your vigilance."),
        ItemInteraction("Space Lamprey Egg Nest", 3000, "", "Culinarists", "Ahh now, these virulent beasties eggs make the best omelets!"),
        ItemInteraction("Vitae-Lichen", 15000, "", "Imperial Royalty (IR)", "Yes, long life, this is essential for all of our standing. You may go now. Gratitude is not required, your service is expected. You may leave and continue...(waves hand dismissively)...your activities."),
        ItemInteraction("Potted Plant", 0, "Special", "Special", "A Human approaches you holding a book and a towel. \"My planet was destroyed and all that is left are these plants scattered throughout space. Thank you for returning one of them to me!\""),
        ItemInteraction("Fancy Crate of Luxury Goods", 20000, "", "Mercantile Hegemony (MH)", "Our client will appreciate this, thank you for not offloading these for a quick profit!"),
        ItemInteraction("Stolen Corporate Data Packet", 10000, "", "Chiaroscuro Collective (CC)", "A careless operative lost this. I wonder, would you be so lax were you to be entrusted with something so valuable?"),
        ItemInteraction("Vornol Psy-Boost Biochip", 5000, "", "Psi-Corps (PC)", "Go. Forget. 'You wander away, the recent past an obscurity, wondering why your credit balance has mysteriously increased.'")
    )

    /**
     * Keys 0 to 20, each mapping resource tiers to an integer. A tier first appears at key 2 for
     * UNCOMMON, 6 for RARE, 10 for EXOTIC and 12 for METASTABLE. Below that key the tier is absent
     * and get returns null, so callers need a fallback. Within each tier the values never fall as
     * the key rises; COMMON, for example, runs 50, 55, 55, 55, 60 for keys 0 to 4. The numbers for
     * one key do not add up to 100: key 20 gives 95 + 85 + 65 + 55 + 45 = 345.
     */
    val resourceProbabilities: Map<Int, Map<ResourceTier, Int>> = mapOf(
        0 to mapOf(ResourceTier.COMMON to 50), 1 to mapOf(ResourceTier.COMMON to 55), 2 to mapOf(ResourceTier.COMMON to 55, ResourceTier.UNCOMMON to 10),
        3 to mapOf(ResourceTier.COMMON to 55, ResourceTier.UNCOMMON to 15), 4 to mapOf(ResourceTier.COMMON to 60, ResourceTier.UNCOMMON to 20),
        5 to mapOf(ResourceTier.COMMON to 60, ResourceTier.UNCOMMON to 20), 6 to mapOf(ResourceTier.COMMON to 65, ResourceTier.UNCOMMON to 25, ResourceTier.RARE to 10),
        7 to mapOf(ResourceTier.COMMON to 65, ResourceTier.UNCOMMON to 25, ResourceTier.RARE to 10), 8 to mapOf(ResourceTier.COMMON to 65, ResourceTier.UNCOMMON to 30, ResourceTier.RARE to 15),
        9 to mapOf(ResourceTier.COMMON to 70, ResourceTier.UNCOMMON to 35, ResourceTier.RARE to 15), 10 to mapOf(ResourceTier.COMMON to 70, ResourceTier.UNCOMMON to 40, ResourceTier.RARE to 20, ResourceTier.EXOTIC to 10),
        11 to mapOf(ResourceTier.COMMON to 75, ResourceTier.UNCOMMON to 50, ResourceTier.RARE to 25, ResourceTier.EXOTIC to 15), 12 to mapOf(ResourceTier.COMMON to 75, ResourceTier.UNCOMMON to 55, ResourceTier.RARE to 30, ResourceTier.EXOTIC to 15, ResourceTier.METASTABLE to 10),
        13 to mapOf(ResourceTier.COMMON to 80, ResourceTier.UNCOMMON to 60, ResourceTier.RARE to 30, ResourceTier.EXOTIC to 20, ResourceTier.METASTABLE to 10),
        14 to mapOf(ResourceTier.COMMON to 80, ResourceTier.UNCOMMON to 60, ResourceTier.RARE to 35, ResourceTier.EXOTIC to 25, ResourceTier.METASTABLE to 15),
        15 to mapOf(ResourceTier.COMMON to 85, ResourceTier.UNCOMMON to 65, ResourceTier.RARE to 40, ResourceTier.EXOTIC to 30, ResourceTier.METASTABLE to 20),
        16 to mapOf(ResourceTier.COMMON to 85, ResourceTier.UNCOMMON to 65, ResourceTier.RARE to 45, ResourceTier.EXOTIC to 35, ResourceTier.METASTABLE to 25),
        17 to mapOf(ResourceTier.COMMON to 90, ResourceTier.UNCOMMON to 70, ResourceTier.RARE to 50, ResourceTier.EXOTIC to 40, ResourceTier.METASTABLE to 30),
        18 to mapOf(ResourceTier.COMMON to 90, ResourceTier.UNCOMMON to 70, ResourceTier.RARE to 55, ResourceTier.EXOTIC to 45, ResourceTier.METASTABLE to 35),
        19 to mapOf(ResourceTier.COMMON to 90, ResourceTier.UNCOMMON to 75, ResourceTier.RARE to 60, ResourceTier.EXOTIC to 50, ResourceTier.METASTABLE to 40),
        20 to mapOf(ResourceTier.COMMON to 95, ResourceTier.UNCOMMON to 85, ResourceTier.RARE to 65, ResourceTier.EXOTIC to 55, ResourceTier.METASTABLE to 45)
    )


    /**
     * Fourteen common metals at 500, plus a fifteenth entry named ROLL_ON_UNCOMMON with value 0.
     * That entry is a Resource like the others, so a uniform pick over the list lands on it one
     * time in fifteen. Its name is matched as an exact string.
     */
    val asteroidCommon: List<Resource> = listOf(
        Resource("Tin", ResourceTier.COMMON, 500), Resource("Zinc", ResourceTier.COMMON, 500),
        Resource("Lead", ResourceTier.COMMON, 500), Resource("Cobalt", ResourceTier.COMMON, 500),
        Resource("Copper", ResourceTier.COMMON, 500), Resource("Chromium", ResourceTier.COMMON, 500),
        Resource("Beryllium", ResourceTier.COMMON, 500), Resource("Boron", ResourceTier.COMMON, 500),
        Resource("Cadmium", ResourceTier.COMMON, 500), Resource("Bismuth", ResourceTier.COMMON, 500),
        Resource("Magnesium", ResourceTier.COMMON, 500), Resource("Manganese", ResourceTier.COMMON, 500),
        Resource("Mercury", ResourceTier.COMMON, 500), Resource("Aluminium", ResourceTier.COMMON, 500),
        Resource("ROLL_ON_UNCOMMON", ResourceTier.COMMON, 0)
    )

    /**
     * Fourteen uncommon metals at 1000, with ROLL_ON_RARE as a fifteenth, zero-valued entry in the
     * same position that ROLL_ON_UNCOMMON holds in asteroidCommon. A uniform pick lands on it one
     * time in fifteen.
     */
    val asteroidUncommon: List<Resource> = listOf(
        Resource("Barium", ResourceTier.UNCOMMON, 1000), Resource("Caesium", ResourceTier.UNCOMMON, 1000),
        Resource("Hafnium", ResourceTier.UNCOMMON, 1000), Resource("Iridium", ResourceTier.UNCOMMON, 1000),
        Resource("Molybdenum", ResourceTier.UNCOMMON, 1000), Resource("Osmium", ResourceTier.UNCOMMON, 1000),
        Resource("Polonium", ResourceTier.UNCOMMON, 1000), Resource("Rhenium", ResourceTier.UNCOMMON, 1000),
        Resource("Silver", ResourceTier.UNCOMMON, 1000), Resource("Strontium", ResourceTier.UNCOMMON, 1000),
        Resource("Titanium", ResourceTier.UNCOMMON, 1000), Resource("Tungsten", ResourceTier.UNCOMMON, 1000),
        Resource("Vanadium", ResourceTier.UNCOMMON, 1000), Resource("Zirconium", ResourceTier.UNCOMMON, 1000),
        Resource("ROLL_ON_RARE", ResourceTier.UNCOMMON, 0)
    )

    /**
     * Fifteen rare metals, all at 1500. Unlike the two asteroid lists above, this one has no ROLL_
     * entry, so every pick from it yields a named element.
     */
    val asteroidRare: List<Resource> = listOf(
        Resource("Gallium", ResourceTier.RARE, 1500), Resource("Germanium", ResourceTier.RARE, 1500),
        Resource("Gold", ResourceTier.RARE, 1500), Resource("Yttrium", ResourceTier.RARE, 1500),
        Resource("Uranium", ResourceTier.RARE, 1500), Resource("Thallium", ResourceTier.RARE, 1500),
        Resource("Indium", ResourceTier.RARE, 1500), Resource("Thorium", ResourceTier.RARE, 1500),
        Resource("Neptunium", ResourceTier.RARE, 1500), Resource("Technetium", ResourceTier.RARE, 1500),
        Resource("Palladium", ResourceTier.RARE, 1500), Resource("Platinum", ResourceTier.RARE, 1500),
        Resource("Selenium", ResourceTier.RARE, 1500), Resource("Ruthenium", ResourceTier.RARE, 1500),
        Resource("Plutonium", ResourceTier.RARE, 1500)
    )

    /**
     * Eight exotic elements at 3000 each. Their names carry no asteroid or comet prefix, and no
     * separate comet list of this tier exists here. EXOTIC first gets a value in
     * resourceProbabilities at key 10.
     */
    val exoticResources: List<Resource> = listOf(
        Resource("Damascinium", ResourceTier.EXOTIC, 3000), Resource("Dilithium", ResourceTier.EXOTIC, 3000),
        Resource("Neutronium", ResourceTier.EXOTIC, 3000), Resource("Gravitonium", ResourceTier.EXOTIC, 3000),
        Resource("Octarinium", ResourceTier.EXOTIC, 3000), Resource("Sylvanium", ResourceTier.EXOTIC, 3000),
        Resource("Unobtanium", ResourceTier.EXOTIC, 3000), Resource("Vibranium", ResourceTier.EXOTIC, 3000)
    )

    /**
     * Ten metastable entries at 4000 each, the highest tier value in these lists. METASTABLE first
     * gets a value in resourceProbabilities at key 12. Names are compared by exact spelling
     * wherever they are matched as strings.
     */
    val metastableResources: List<Resource> = listOf(
        Resource("Abyssium", ResourceTier.METASTABLE, 4000), Resource("Antimatter", ResourceTier.METASTABLE, 4000),
        Resource("Element-Zero", ResourceTier.METASTABLE, 4000), Resource("Exotic Matter", ResourceTier.METASTABLE, 4000),
        Resource("Metallic Hydrogen", ResourceTier.METASTABLE, 4000), Resource("Atomic Solvent", ResourceTier.METASTABLE, 4000),
        Resource("Phantium", ResourceTier.METASTABLE, 4000), Resource("Photonium", ResourceTier.METASTABLE, 4000),
        Resource("Protomatter", ResourceTier.METASTABLE, 4000), Resource("Psuedomatter", ResourceTier.METASTABLE, 4000)
    )

    /**
     * The comet counterpart of asteroidCommon: eight elements at 500 plus a zero-valued
     * ROLL_ON_UNCOMMON. With nine entries, a uniform pick lands on that entry one time in nine,
     * more often than the one in fifteen on the asteroid list.
     */
    val cometCommon: List<Resource> = listOf(
        Resource("Argon", ResourceTier.COMMON, 500), Resource("Bromine", ResourceTier.COMMON, 500),
        Resource("Calcium", ResourceTier.COMMON, 500), Resource("Chlorine", ResourceTier.COMMON, 500),
        Resource("Flourine", ResourceTier.COMMON, 500), Resource("Iodine", ResourceTier.COMMON, 500),
        Resource("Phosphorous", ResourceTier.COMMON, 500), Resource("Potassium & Sodium", ResourceTier.COMMON, 500),
        Resource("ROLL_ON_UNCOMMON", ResourceTier.COMMON, 0)
    )

    /**
     * Eight comet elements at 1000 and a zero-valued ROLL_ON_RARE as the ninth entry, so a uniform
     * pick lands on it one time in nine.
     */
    val cometUncommon: List<Resource> = listOf(
        Resource("Antimony", ResourceTier.UNCOMMON, 1000), Resource("Arsenic", ResourceTier.UNCOMMON, 1000),
        Resource("Astatine", ResourceTier.UNCOMMON, 1000), Resource("Xenon", ResourceTier.UNCOMMON, 1000),
        Resource("Tellurium", ResourceTier.UNCOMMON, 1000), Resource("Tantalum", ResourceTier.UNCOMMON, 1000),
        Resource("Krypton", ResourceTier.UNCOMMON, 1000), Resource("Radon", ResourceTier.UNCOMMON, 1000),
        Resource("ROLL_ON_RARE", ResourceTier.UNCOMMON, 0)
    )

    /**
     * Eight comet elements at 1500, with no roll entry. Each tier has the same value in the comet
     * and asteroid lists (500, 1000, 1500), so a resource's worth depends on its tier, not on
     * whether it came from a comet or an asteroid.
     */
    val cometRare: List<Resource> = listOf(
        Resource("Actinium", ResourceTier.RARE, 1500), Resource("Francium", ResourceTier.RARE, 1500),
        Resource("Niobium", ResourceTier.RARE, 1500), Resource("Protactinium", ResourceTier.RARE, 1500),
        Resource("Radium", ResourceTier.RARE, 1500), Resource("Rhodium", ResourceTier.RARE, 1500),
        Resource("Rubidium", ResourceTier.RARE, 1500), Resource("Scandium", ResourceTier.RARE, 1500)
    )

    /**
     * A single SPECIAL-tier entry. Its name and value, "T-72M Tank" at 75000, equal those of the
     * tank entry in itemInteractions and the item string of the comet scan event, so the three
     * must change together.
     */
    val specialItems: List<Resource> = listOf(
        Resource("T-72M Tank", ResourceTier.SPECIAL, 75000)
    )

    /**
     * Twenty entries whose first value runs from 1 to 20 in list order, so the entry for level n
     * sits at index n - 1. The messages at levels 10 and 12 name the Exotic and Metastable tiers.
     * Those are the same keys at which the tiers first appear in resourceProbabilities and at
     * which the Exotic Element Scanner and Metastable Scanning unit appear in upgrades. Level 20
     * matches the highest key in resourceProbabilities.
     */
    val levels: List<Level> = listOf(
        Level(1, 10, "Congratulation! You have proven your basic skills. Welcome to the Mining and Geological Consortium!"),
        Level(2, 20, "Survival is important. Escaping fiery death is beneficial to survival."),
        Level(3, 30, "Rise to the Uncommon challenge."),
        Level(4, 50, "Insurance is a scam. Unless it isn't. 100kCr or 500kCr, your choice."),
        Level(5, 70, "A guaranteed return is better than no return at all."),
        Level(6, 90, "A larger hull allows for larger cargo and fuel."),
        Level(7, 120, "Tugboats are expensive. Their costs always rise."),
        Level(8, 150, "Life is rare. So are elements."),
        Level(9, 180, "Scanner recalibration saves fuel. So do fuel scoops."),
        Level(10, 220, "Can you, too be an exotic discoverer?"),
        Level(11, 260, "Enhancement alleviates frustration."),
        Level(12, 300, "Are you a Metastable individual?"),
        Level(13, 450, "Transponder data is your friend."),
        Level(14, 510, "Do speed enhancements improve efficiency, or are they a placebo for the impatient?"),
        Level(15, 450, "You have travelled far. Only 99.99999985% of the Galaxy left to explore!"),
        Level(16, 510, "Scoopy Doo! You're the best!"),
        Level(17, 570, "In space you can find yourself. Or at least your black box."),
        Level(18, 630, "Your skills are almost unparalleled."),
        Level(19, 700, "Ultimate achievement is so close!"),
        Level(20, 770, "You are a Master Miner in the MGC. No further advancement is possible in this field.")
    )

    val upgrades: List<Upgrade> = listOf(
        Upgrade(1, "+10T cargo hold expansion", 5000, 1),
        Upgrade(1, "+10 Unit fuel tank", 10000, 1),
        Upgrade(1, "Ship Destruction Insurance", 100000, 0),
        Upgrade(1, "Imperial Navy Transponder Scanner", 50000, 1),
        Upgrade(1, "Emergency Facility Warp module: 1", 10000, 1),
        Upgrade(2, "EHR Module I", 5000, 3),
        Upgrade(2, "Emergency Escape Pod", 100000, 5),
        Upgrade(2, "Uncommon Element Scanner", 100000, 0),
        Upgrade(2, "Hull Expansion, 50 points", 20000, 0),
        Upgrade(2, "Emergency Facility Warp module: 2", 20000, 2),
        Upgrade(3, "EWO Module", 20000, 4),
        Upgrade(3, "Fuel Scoop Level 1", 50000, 2),
        Upgrade(3, "Scanner enhancement MK1a: +5% to initial scan probability", 50000, 0),
        Upgrade(3, "Scanning Speed Enhancement I", 75000, 0),
        Upgrade(3, "Mining Speed Enhancement I", 75000, 0),
        Upgrade(3, "Emergency Facility Warp module: 3", 30000, 3),
        Upgrade(3, "Facility Scanner Recalibration MK1", 25000, 0),
        Upgrade(4, "EHR Module II", 10000, 5),
        Upgrade(4, "Scanner enhancement MK1b: +0.5%/100m traveled scanning chance increase from base 1%", 75000, 0),
        Upgrade(4, "Emergency Facility Warp module: 4", 40000, 4),
        Upgrade(5, "Interleaved Scanner Level 1 Upgrade", 100000, 0),
        Upgrade(5, "Scanning Speed Enhancement II", 150000, 0),
        Upgrade(5, "Mining Speed Enhancement II", 150000, 0),
        Upgrade(5, "Emergency Facility Warp module: 5", 50000, 5),
        Upgrade(6, "Facility Scanner Recalibration MK2", 50000, 0),
        Upgrade(6, "Fuel Scoop Level 2", 100000, 4),
        Upgrade(6, "Transponder Data Level 1", 300000, 0),
        Upgrade(6, "Emergency Facility Warp module: 6", 60000, 6),
        Upgrade(6, "EHR Module III", 15000, 7),
        Upgrade(7, "Rare Element Scanner", 250000, 1),
        Upgrade(8, "Fuel Scoop Level 3", 200000, 6),
        Upgrade(8, "EHR Module IV", 20000, 9),
        Upgrade(9, "Facility Scanner Recalibration MK3", 75000, 0),
        Upgrade(9, "Transponder Data Level 2", 600000, 0),
        Upgrade(10, "Exotic Element Scanner", 1500000, 2),
        Upgrade(11, "Scanner Enhancement MK2b: +0.5%/100m scanning chance increase from 1.5%", 1000000, 0),
        Upgrade(11, "Fuel Scoop Level 4", 300000, 8),
        Upgrade(12, "Metastable Scanning and Packaging unit", 2000000, 5),
        Upgrade(13, "Transponder Data Level 3", 900000, 0),
        Upgrade(14, "Fuel Scoop Level 5", 400000, 10),
        Upgrade(15, "Scanner Enhancement MK3b: +0.5%/100m scanning chance increase from base 2%", 1000000, 0),
        Upgrade(16, "Transponder Data Level 4", 1200000, 0),
        Upgrade(16, "Fuel Scoop Level 6", 500000, 12),
        Upgrade(17, "Scanner Enhancement MK2a: +10% to initial scan probability", 1000000, 0)
    )

    /**
     * Three weapons, and all three numbers grow down the list: from 0, 1, 1 for the Mining Laser
     * to 50000, 2, 5 for the Pulse Laser and 250000, 5, 20 for the Railgun. The starter ship's
     * "Light Laser" is not among them.
     */
    val armaments: List<Armament> = listOf(
        Armament("Mining Laser", 0, 1, 1),
        Armament("Pulse Laser", 50000, 2, 5),
        Armament("Railgun", 250000, 5, 20)
    )

    /**
     * Nine scan events. "Scanner Spike" appears twice, so a uniform pick gives it 2/9, about 22%,
     * while each other event gets 1/9. The integer is 10 for the one HULL_DAMAGE event and 0 or 1
     * elsewhere. The optional string sometimes names an item, such as "Superweapon Location Data",
     * which itemInteractions matches. Sometimes it just repeats the event name, as with "Exotic
     * Surprise".
     */
    val asteroidScanEvents: List<MiningEvent> = listOf(
        MiningEvent("Camouflaged Superweapon", "The detected mineral turns out to be a camouflaged Ancient derelict Superweapon. You store the location in your inventory.", EventType.SPECIAL, 1, "Superweapon Location Data"),
        MiningEvent("Exotic Surprise", "Instead of the normal resources on this asteroid you find some exotic element(s) in sealed containment unit(s).", EventType.SPECIAL, 0, "Exotic Surprise"),
        MiningEvent("Precursor Data Crystal", "The resource signal was anomalous, this is revealed to be a Precursor Data Crystal.", EventType.SPECIAL, 1, "Precursor Data Crystal"),
        MiningEvent("Mechanoid Hull Module", "You found a Mechanoid 25pt auto Hull Expansion Module which immediately installs itself onto your ship.", EventType.ITEM_DISCOVERY, 1, "Hull Expansion, 25 points"),
        MiningEvent("Scanner Spike", "Your scanners spike briefly but after recalibration you find nothing unusual.", EventType.SPECIAL, 0, "Scanner Spike"),
        MiningEvent("Scanner Spike", "Your scanners spike briefly but after recalibration you find nothing unusual.", EventType.SPECIAL, 0, "Scanner Spike"),
        MiningEvent("Pirate Ammo-Cache", "Your scan triggers a Pirate Ammo-Cache which explodes doing damage to your ship.", EventType.HULL_DAMAGE, 10),
        MiningEvent("Mysterious Bio-Energy Pistol", "You discovered a Mysterious alien bio-energy pistol which you store in your ships inventory.", EventType.SPECIAL, 1, "Alien Pistol"),
        MiningEvent("Vacuum Fungus", "You found some Vacuum Fungus. These have been added to you ships inventory.", EventType.ITEM_DISCOVERY, 1, "Vacuum Fungus")
    )

    /**
     * Mixed damage, loss and reward events. "Operator error!" both does 5 hull damage and names
     * "Gemstones". "Rich Vein" uses DOUBLE_MINE with no item string. Item strings such as
     * "Black Market Goods", "Space Remora Larvae" and "Alien Artifact" match itemInteractions
     * names.
     */
    val asteroidMineEvents: List<MiningEvent> = listOf(
        MiningEvent("Booby-trapped Asteroid!", "A hidden 1 shot Railgun does damage!", EventType.HULL_DAMAGE, 20),
        MiningEvent("Mining Laser Overcharged!", "Your mining laser overcharged and vaporized the resources you just collected!", EventType.SPECIAL, 0, "Mining Laser Overcharged!"),
        MiningEvent("Operator error!", "You grazed the asteroid and suffered damage, but found some gemstones in the debris.", EventType.HULL_DAMAGE, 5, "Gemstones"),
        MiningEvent("Fuel tank punctured", "A stray shard punctures your fuel tank. Some fuel vents into space before it auto-seals.", EventType.FUEL_LOSS, 10),
        MiningEvent("Hidden ore pocket!", "You can mine an additional resource from this Asteroid.", EventType.SPECIAL, 0, "Hidden ore pocket!"),
        MiningEvent("Alien Artifact!", "You found an Alien Artifact!", EventType.SPECIAL, 1, "Alien Artifact"),
        MiningEvent("Smuggler Drug Cache", "You found some Black Market goods! Hopefully the IN don't detect them!", EventType.ITEM_DISCOVERY, 1, "Black Market Goods"),
        MiningEvent("Rich Vein", "You found a rich ore vein!", EventType.DOUBLE_MINE, 0),
        MiningEvent("Ship Wreckage", "You discovered the remains of a wrecked ship and retrieve its Black Box.", EventType.SPECIAL, 0, "Black Box Event"),
        MiningEvent("Space Remora larvae!", "You found some Space Remora larvae! You carefully store them in your inventory.", EventType.ITEM_DISCOVERY, 1, "Space Remora Larvae"),
        MiningEvent("Bungled Mining Attempt", "You bungled the mining attempt and lost some resources.", EventType.SPECIAL, 0, "Bungled Mining Attempt"),
        MiningEvent("Extra Resources!", "You stumble upon a hidden cache of extra resources!", EventType.SPECIAL, 0, "Extra Resources!"),
        MiningEvent("Silicoid Orecrawler", "You have unwittingly collected a Silicoid Orecrawler Larvae which eats some resources on your ship before going dormant.", EventType.SPECIAL, 0, "Silicoid Orecrawler")
    )

    /**
     * Eleven comet scan events, with "Scanner Spike" twice, giving 2/11 under a uniform pick.
     * Every ITEM_DISCOVERY entry here carries 1 and an item string. Two of those strings, "+10
     * Unit fuel tank" and "+10T cargo hold expansion", are exact upgrade names, which ties this
     * list to upgrades. The T-72M entry is SPECIAL with 0, but its item string still matches the
     * tank in specialItems and itemInteractions.
     */
    val cometScanEvents: List<MiningEvent> = listOf(
        MiningEvent("Alien Pistol Bio-cells", "You have found some Alien pistol Bio-cells which you place in your inventory.", EventType.ITEM_DISCOVERY, 1, "Alien Pistol Bio-cells"),
        MiningEvent("Embedded Power leech trap!", "The comet shudders as a hidden pirate device activates!", EventType.SPECIAL, 0, "Embedded Power leech trap!"),
        MiningEvent("Potted Plant", "You have found a Potted Plant.", EventType.ITEM_DISCOVERY, 1, "Potted Plant"),
        MiningEvent("Russian T-72M Tank", "Scan reveals what appears to be a large metallic object encased in the ice...", EventType.SPECIAL, 0, "T-72M Tank"),
        MiningEvent("Scanner Spike", "Your scanners spike briefly but after recalibration you find nothing unusual.", EventType.SPECIAL, 0, "Scanner Spike"),
        MiningEvent("Scanner Spike", "Your scanners spike briefly but after recalibration you find nothing unusual.", EventType.SPECIAL, 0, "Scanner Spike"),
        MiningEvent("Mechanoid Fuel Expansion Module", "You have found a Mechanoid self-installing 10 unit Fuel Expansion Module which installs itself on your ship.", EventType.ITEM_DISCOVERY, 1, "+10 Unit fuel tank"),
        MiningEvent("Mechanoid Cargo Hold Module", "You have found a Mechanoid self-installing 10T Cargo Hold Module which installs itself on your ship.", EventType.ITEM_DISCOVERY, 1, "+10T cargo hold expansion"),
        MiningEvent("Invasive biological agent", "You have discovered an Invasive biological agent and must scan for a facility immediately and return for decontamination.", EventType.SPECIAL, 0, "Invasive biological agent"),
        MiningEvent("Space Lamprey Egg Nest!", "You have found a Space Lamprey Egg Nest! You put the nasty things in a secure crate in your inventory.", EventType.ITEM_DISCOVERY, 1, "Space Lamprey Egg Nest"),
        MiningEvent("Vitae-Lichen", "You have found 1 unit of Vitae-Lichen which you store in your inventory.", EventType.ITEM_DISCOVERY, 1, "Vitae-Lichen")
    )

    /**
     * Eleven comet mining events. Three SPECIAL entries share the description "You have found
     * Extra Resources!" along with the same type and integer. They differ only by the tier in
     * parentheses in their name and item string, so telling them apart requires comparing the full
     * string. The HULL_DAMAGE entries carry 10, 20 and 10, and the one FUEL_LOSS entry carries 50.
     */
    val cometMineEvents: List<MiningEvent> = listOf(
        MiningEvent("Flammable volatile blowout!", "Your mining lasers trigger a Flammable volatile blowout and your ship suffers damage!", EventType.HULL_DAMAGE, 10),
        MiningEvent("Primordial Life", "In addition to the resources mined you have also unearthed some Primordial Life which you carefully place in flasks.", EventType.ITEM_DISCOVERY, 1, "Primordial Life"),
        MiningEvent("Extra Resources! (Rare)", "You have found Extra Resources!", EventType.SPECIAL, 0, "Extra Resources! (Rare)"),
        MiningEvent("Extra Resources! (Uncommon)", "You have found Extra Resources!", EventType.SPECIAL, 0, "Extra Resources! (Uncommon)"),
        MiningEvent("Cryovolcanic Magma Burst!", "Your mining attempt triggers a Cryovolcanic Magma Burst!", EventType.HULL_DAMAGE, 20),
        MiningEvent("Luminescent Biogel", "In addition to the resources mined you have also unearthed some Luminescent Biogel and store it in your inventory. Someone should want this.", EventType.ITEM_DISCOVERY, 1, "Luminescent Biogel"),
        MiningEvent("Pirate Ammo-Cache", "Your mining lasers trigger a buried Pirate Ammo-Cache which explodes, doing damage to your ship!", EventType.HULL_DAMAGE, 10),
        MiningEvent("Dormant Von-Neuman replicators!", "Your scan triggers some Dormant Von-Neuman replicators!", EventType.SPECIAL, 0, "Dormant Von-Neuman replicators!"),
        MiningEvent("Depleted Comet", "The resources revealed by the scan were inaccurate; this Comet is partially depleted and only some of the resources are present.", EventType.SPECIAL, 0, "Depleted Comet"),
        MiningEvent("Extra Resources! (Common)", "You have found Extra Resources!", EventType.SPECIAL, 0, "Extra Resources! (Common)"),
        MiningEvent("Ice Shard Rupture", "A hail of ice shards ruptures some fuel lines and reacts, burning X units of fuel.", EventType.FUEL_LOSS, 50)
    )

    /**
     * Each call constructs a new PlayerShip rather than returning a shared instance. Current and
     * base limits start equal, with hull 800 and cargo 400. The three speeds start at 40 against
     * maxima of 80, half their ceilings.
     */
    fun getLightScoutCutter(): PlayerShip {
        // apply runs its block on the ship just built and returns that same ship, so the starting
        // guns and upgrades are in place before the caller receives it.
        return PlayerShip(
            shipClass = "Light Scout Cutter", shipDescription = "Light Scout Cutter",
            maxHullStrength = 800, totalCargo = 400, maxCrew = 25,
            baseMaxHullStrength = 800, baseMaxCargo = 400,
            mainGunSlots = 2,
            scanSpeed = 40, miningSpeed = 40, travelSpeed = 40,
            maxScanSpeed = 80, maxMiningSpeed = 80, maxTravelSpeed = 80
        ).apply {
            // The value 2 matches mainGunSlots, so both slots start filled.
            installedGuns["Light Laser"] = 2
            // These two starting upgrades, like the "Light Laser" above, are not names in upgrades
            // or armaments. A search of those lists for them finds nothing; they exist only in the
            // map of the ship built here.
            purchasedUpgrades["Basic Planetary Scanner"] = 1
            purchasedUpgrades["Short-Range flight scanner"] = 1
        }
    }
}
