package com.zenlelix.launcher;

/**
 * A desktop view that the resize frame may change the span of.
 */
interface ResizableItemView {
}
