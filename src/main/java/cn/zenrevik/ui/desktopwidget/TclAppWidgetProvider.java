/*
 * Holds the drawables shared by the Tcl-named widget variants: play and pause buttons plus four
 * play-mode icons. Its subclasses then supply only their layout, picture and switches.
 */
package cn.zenrevik.ui.desktopwidget;

import cn.zenrevik.kwmusichd.R;

public abstract class TclAppWidgetProvider extends AbstractAppWidgetProvider {

    @Override
    protected int getPlayButton() {
        return R.drawable.btn_tcl_widget_play;
    }

    @Override
    protected int getPauseButton() {
        return R.drawable.btn_tcl_widget_pause;
    }

    @Override
    protected int getSingleModDrawable() {
        return R.drawable.btn_tcl_widget_single;
    }

    @Override
    protected int getRandomModDrawbable() {
        return R.drawable.btn_tcl_widget_random;
    }

    @Override
    protected int getCircleModDrawable() {
        return R.drawable.btn_tcl_widget_circle;
    }

    @Override
    protected int getAllModDrawable() {
        return R.drawable.btn_tcl_widget_all;
    }
}
