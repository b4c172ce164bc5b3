package com.example.asteroidminer;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int green = 2131034217;
        public static int purple_200 = 2131034881;
        public static int purple_500 = 2131034882;
        public static int purple_700 = 2131034883;
        public static int red = 2131034884;
        public static int teal_200 = 2131034897;
        public static int teal_700 = 2131034898;
        public static int white = 2131034901;
        public static int yellow = 2131034902;

        private color() {}
    }

    public static final class drawable {
        public static int background_asteroid = 2131165306;
        public static int background_comet = 2131165307;
        public static int background_mining = 2131165308;
        public static int blue_border = 2131165309;
        public static int green_border = 2131165344;
        public static int ic_console = 2131165354;
        public static int ic_efw = 2131165355;
        public static int ic_engines_off = 2131165356;
        public static int ic_engines_on = 2131165357;
        public static int ic_launcher_background = 2131165359;
        public static int ic_launcher_foreground = 2131165360;
        public static int ic_mine = 2131165364;
        public static int ic_plus_ten = 2131165369;
        public static int ic_scan = 2131165370;
        public static int ic_scan_facility = 2131165371;
        public static int ic_warp = 2131165373;
        public static int outpost_level1 = 2131165445;
        public static int outpost_level2 = 2131165446;
        public static int outpost_level3 = 2131165447;
        public static int personal_stats = 2131165448;
        public static int purple_border = 2131165449;
        public static int red_border = 2131165450;
        public static int save_exit = 2131165451;
        public static int ship_inventory = 2131165452;
        public static int ship_stats = 2131165453;
        public static int sprite_asteroid = 2131165454;
        public static int sprite_comet = 2131165455;
        public static int starbase_level1 = 2131165456;
        public static int starbase_level2 = 2131165457;
        public static int starbase_level3 = 2131165458;
        public static int starfield = 2131165459;

        private drawable() {}
    }

    public static final class id {
        public static int about_button = 2131230734;
        public static int alliancesButton = 2131230798;
        public static int armamentButton = 2131230805;
        public static int armamentsTableLayout = 2131230806;
        public static int backButton = 2131230813;
        public static int backToFacilityButton = 2131230814;
        public static int beginNewRunButton = 2131230817;
        public static int blackMarketLabel = 2131230821;
        public static int bottomControlsContainer = 2131230824;
        public static int bottom_icon_container = 2131230825;
        public static int bottom_toolbar = 2131230826;
        public static int button_flow = 2131230832;
        public static int cargoCapacityLabel = 2131230836;
        public static int cargoRemainingLabel = 2131230837;
        public static int centerButtonContainer = 2131230840;
        public static int centerIconContainer = 2131230842;
        public static int citizenAidButton = 2131230853;
        public static int commonCargoLabel = 2131230860;
        public static int consoleButton = 2131230863;
        public static int creditsLabel = 2131230874;
        public static int dailyDistanceText = 2131230879;
        public static int distanceText = 2131230901;
        public static int encounter_sprite_image = 2131230919;
        public static int engineToggleButton = 2131230922;
        public static int exoticCargoLabel = 2131230926;
        public static int facilityLayout = 2131230929;
        public static int facilityNameLabel = 2131230930;
        public static int factionGuildButton = 2131230931;
        public static int factionsButton = 2131230932;
        public static int fuelCapacityLabel = 2131230949;
        public static int fuelConsumptionLabel = 2131230950;
        public static int fuelRemainingLabel = 2131230951;
        public static int gpsSettingsButton = 2131230956;
        public static int guildsButton = 2131230962;
        public static int header_missions = 2131230963;
        public static int header_name = 2131230964;
        public static int header_rank = 2131230965;
        public static int header_rep = 2131230966;
        public static int header_rep_level = 2131230967;
        public static int help_button = 2131230969;
        public static int hoursRemainingTextView = 2131230975;
        public static int hullStrengthLabel = 2131230976;
        public static int icon_console = 2131230978;
        public static int icon_efw = 2131230979;
        public static int icon_engines = 2131230980;
        public static int icon_mine = 2131230982;
        public static int icon_plus_ten = 2131230984;
        public static int icon_scan = 2131230985;
        public static int icon_scan_facility = 2131230986;
        public static int icon_warp = 2131230987;
        public static int inventoryListView = 2131230996;
        public static int inventoryTitle = 2131230997;
        public static int inventory_button_container = 2131230998;
        public static int inventory_button_image = 2131230999;
        public static int inventory_button_text = 2131231000;
        public static int itemNameTextView = 2131231004;
        public static int levelBenefitsButton = 2131231013;
        public static int levelInfoLabel = 2131231014;
        public static int logText = 2131231021;
        public static int manualDistanceButton = 2131231023;
        public static int marketRateLabel = 2131231024;
        public static int metastableCargoLabel = 2131231051;
        public static int mineProgressBar = 2131231053;
        public static int miningDataLabel = 2131231055;
        public static int miningHelpButton = 2131231056;
        public static int miningLevelLabel = 2131231057;
        public static int mining_background_1 = 2131231058;
        public static int mining_background_2 = 2131231059;
        public static int mining_button_container = 2131231060;
        public static int mining_button_image = 2131231061;
        public static int mining_button_text = 2131231062;
        public static int personalStatsTitle = 2131231143;
        public static int personal_stats_button_container = 2131231144;
        public static int personal_stats_button_image = 2131231145;
        public static int personal_stats_button_text = 2131231146;
        public static int pilotNameLabel = 2131231147;
        public static int playerInfoLabel = 2131231149;
        public static int purchaseButton = 2131231155;
        public static int rareCargoLabel = 2131231157;
        public static int refuelShipButton = 2131231160;
        public static int rep_level = 2131231161;
        public static int rep_missions = 2131231162;
        public static int rep_name = 2131231163;
        public static int rep_points = 2131231164;
        public static int rep_rank = 2131231165;
        public static int repairShipButton = 2131231166;
        public static int reputationListTitle = 2131231168;
        public static int reputationListView = 2131231169;
        public static int reputationTable = 2131231170;
        public static int reputationTableHeader = 2131231171;
        public static int runDistanceText = 2131231179;
        public static int save_exit_button = 2131231180;
        public static int scanButton = 2131231185;
        public static int scanFacilityButton = 2131231186;
        public static int scanProgressBar = 2131231187;
        public static int scansForNextLevelLabel = 2131231188;
        public static int scansThisLevelLabel = 2131231189;
        public static int sellResourcesButton = 2131231209;
        public static int shipConditionLabel = 2131231212;
        public static int shipNameLabel = 2131231213;
        public static int ship_stats_button_container = 2131231214;
        public static int ship_stats_button_image = 2131231215;
        public static int ship_stats_button_text = 2131231216;
        public static int speciesButton = 2131231232;
        public static int speciesRepsButton = 2131231233;
        public static int starfield1 = 2131231244;
        public static int starfield2 = 2131231245;
        public static int statusText = 2131231252;
        public static int title_text = 2131231292;
        public static int topLeftContainer = 2131231295;
        public static int topRightContainer = 2131231297;
        public static int totalCreditsLabel = 2131231298;
        public static int uncommonCargoLabel = 2131231309;
        public static int upgradeCost = 2131231313;
        public static int upgradeName = 2131231314;
        public static int upgradesListView = 2131231315;
        public static int upgradesTableLayout = 2131231316;
        public static int useItemButton = 2131231317;
        public static int versionNameText = 2131231319;
        public static int viewUpgradesButton = 2131231321;
        public static int waitHourButton = 2131231330;
        public static int warpFacilityButton = 2131231331;
        public static int warpVideoView = 2131231332;

        private id() {}
    }

    public static final class layout {
        public static int activity_alliances = 2131427356;
        public static int activity_armament = 2131427357;
        public static int activity_facility = 2131427358;
        public static int activity_game = 2131427359;
        public static int activity_help = 2131427360;
        public static int activity_inventory = 2131427361;
        public static int activity_main = 2131427362;
        public static int activity_mining = 2131427363;
        public static int activity_personal_stats = 2131427364;
        public static int activity_reputation_list = 2131427365;
        public static int activity_ship_stats = 2131427366;
        public static int activity_survival = 2131427367;
        public static int activity_upgrades = 2131427368;
        public static int dialog_reputation_chart = 2131427385;
        public static int list_item_inventory = 2131427386;
        public static int list_item_reputation = 2131427387;
        public static int list_item_upgrade = 2131427388;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class raw {
        public static int beep_effect = 2131689472;
        public static int facility_loop = 2131689473;
        public static int mining_effect = 2131689474;
        public static int scanning_effect = 2131689475;
        public static int thruster_loop = 2131689476;
        public static int warp_effect = 2131689477;
        public static int warp_sequence = 2131689478;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {}
    }

    public static final class style {
        public static int BottomMenuIcon = 2131820831;
        public static int MainMenuButtonContainer = 2131820835;
        public static int MainMenuButtonImage = 2131820836;
        public static int MainMenuButtonText = 2131820837;
        public static int Theme_AsteroidMiner = 2131821093;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {}
    }
}
