/*
 * Callbacks that push a new bearing or tilt value to an implementer.
 */
package com.cynolia.spottersvanapenbomen;

public interface AddTreeInterfaceInverse {
    void setBearing(float bearing);
    void setTilt(float tilt);
}
