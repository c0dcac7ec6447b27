/*
 * Callbacks a list holder gets when a drag picks it up and when it is released.
 */
package com.pelnotia.gamebox.ui.topline.channel.dragsort;

public interface DragViewHolder
{
    void onDragStart();

    void onDragClear();
}
