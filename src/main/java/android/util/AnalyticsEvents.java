/*
 * Holds one public static string per analytics event name, each value being its field's camel-case
 * name rewritten in lower snake case, for example clickAllappsSearchNew holding
 * "click_allapps_search_new". The class has no methods or logic, so callers read these fields
 * directly wherever an event name is needed. The fields are static but not final, so each read
 * sees whatever value was last assigned to it, and the Java compiler does not inline them into
 * callers as constants.
 */
package android.util;

/**
 * Only static fields are declared, so the class is used without creating an instance.
 */
public final class AnalyticsEvents {
    /**
     * The two add-to-desktop names differ only in their final source word, drawer or folder.
     */
    public static String addToDesktopFromDrawer = "add_to_desktop_from_drawer";
    public static String addToDesktopFromFolder = "add_to_desktop_from_folder";
    /**
     * From here through clickThemeStore every name starts with the click prefix, and related names
     * share a stem that a suffix extends, such as clickGameBoost and clickGameBoostClickAds.
     */
    public static String clickAllAppButton = "click_all_app_button";
    public static String clickAllappsSearchNew = "click_allapps_search_new";
    public static String clickAppPicks = "click_app_picks";
    public static String clickAppPicksAds = "click_app_picks_ads";
    public static String clickBatterySaver = "click_battery_saver";
    public static String clickCleaner = "click_cleaner";
    public static String clickDesktopSearch = "click_desktop_search";
    public static String clickDesktopVoiceSearch = "click_desktop_voice_search";
    /**
     * The everywhere sidebar names and the launcher sidebar names below use the same suffixes
     * (clean, favorite_app, quick_tool, recent_app, setting, switch, tool); only the launcher set
     * adds smart_app.
     */
    public static String clickEverywhereSidebarClean = "click_everywhere_sidebar_clean";
    public static String clickEverywhereSidebarFavoriteApp = "click_everywhere_sidebar_favorite_app";
    public static String clickEverywhereSidebarQuickTool = "click_everywhere_sidebar_quick_tool";
    public static String clickEverywhereSidebarRecentApp = "click_everywhere_sidebar_recent_app";
    public static String clickEverywhereSidebarSetting = "click_everywhere_sidebar_setting";
    public static String clickEverywhereSidebarSwitch = "click_everywhere_sidebar_switch";
    public static String clickEverywhereSidebarTool = "click_everywhere_sidebar_tool";
    public static String clickFolderType = "click_folder_type";
    public static String clickFreeAppOfTheDay = "click_free_app_of_the_day";
    public static String clickGameBoost = "click_game_boost";
    public static String clickGameBoostClickAds = "click_game_boost_click_ads";
    public static String clickLauncherSidebarClean = "click_launcher_sidebar_clean";
    public static String clickLauncherSidebarFavoriteApp = "click_launcher_sidebar_favorite_app";
    public static String clickLauncherSidebarQuickTool = "click_launcher_sidebar_quick_tool";
    public static String clickLauncherSidebarRecentApp = "click_launcher_sidebar_recent_app";
    public static String clickLauncherSidebarSetting = "click_launcher_sidebar_setting";
    public static String clickLauncherSidebarSmartApp = "click_launcher_sidebar_smart_app";
    public static String clickLauncherSidebarSwitch = "click_launcher_sidebar_switch";
    public static String clickLauncherSidebarTool = "click_launcher_sidebar_tool";
    /**
     * The four lucky slot names share the click_lucky_slot stem, and the last two differ only in
     * ad_fail versus ad_success.
     */
    public static String clickLuckySlot = "click_lucky_slot";
    public static String clickLuckySlotClickStart = "click_lucky_slot_click_start";
    public static String clickLuckySlotOpenAdFail = "click_lucky_slot_open_ad_fail";
    public static String clickLuckySlotOpenAdSuccess = "click_lucky_slot_open_ad_success";
    public static String clickNewInstall = "click_new_install";
    public static String clickNotificationToolbarType = "click_notification_toolbar_type";
    public static String clickSearchWeb = "click_search_web";
    public static String clickShuffle = "click_shuffle";
    public static String clickThemeStore = "click_theme_store";
    /**
     * These two names end in param rather than naming an action, unlike most of the other fields.
     */
    public static String longPressIconMenuDismissParam = "long_press_icon_menu_dismiss_param";
    public static String longPressIconMenuParam = "long_press_icon_menu_param";
    public static String notificationToolBarOnOff = "notification_tool_bar_on_off";
    /**
     * The open-prefixed names run through openToolsType in alphabetical order, like the rest of
     * the file.
     */
    public static String openAllapps = "open_allapps";
    public static String openAppFromAllapp = "open_app_from_allapp";
    public static String openAppFromDesktop = "open_app_from_desktop";
    public static String openAppFromDesktopFolder = "open_app_from_desktop_folder";
    public static String openEverywhereSidebar = "open_everywhere_sidebar";
    public static String openMenu = "open_menu";
    public static String openSetting = "open_setting";
    public static String openSidebar = "open_sidebar";
    public static String openTools = "open_tools";
    public static String openToolsType = "open_tools_type";
    /**
     * These two names and notificationToolBarOnOff end in on_off.
     */
    public static String sidebarEverywhereOnOff = "sidebar_everywhere_on_off";
    public static String sidebarLauncherOnOff = "sidebar_launcher_on_off";
    /**
     * The four test names combine android or ios with everyday or new_install, covering each
     * pairing once.
     */
    public static String testAndroidStyleEveryday = "test_android_style_everyday";
    public static String testAndroidStyleNewInstall = "test_android_style_new_install";
    public static String testIosStyleEveryday = "test_ios_style_everyday";
    public static String testIosStyleNewInstall = "test_ios_style_new_install";
}
