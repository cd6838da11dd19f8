package com.zenlelix.launcher;

/**
 * Frees the host id of a removed app widget, off the main thread; a built-in widget has none.
 */
final class DeleteAppWidgetIdThread extends Thread {
    private final LauncherAppWidgetHost host;
    private final LauncherItemInfo widget;

    DeleteAppWidgetIdThread(String name, LauncherAppWidgetHost host, LauncherItemInfo widget) {
        super(name);
        this.host = host;
        this.widget = widget;
    }

    @Override
    public void run() {
        if (widget.itemType == 4) {
            host.deleteAppWidgetId(widget.appWidgetId);
        }
    }
}
