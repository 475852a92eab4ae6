/*
 * Has no fields or methods, so an instance carries no data.
 */
package com.quavato.soundtrckr.data;

public class SongStream {
}
