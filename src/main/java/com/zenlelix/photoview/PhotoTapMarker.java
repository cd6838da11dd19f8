/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package com.zenlelix.photoview;

public interface PhotoTapMarker {
}
