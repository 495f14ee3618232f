/*
 * Declares two permission-name strings as constants in a nested permission class, with no
 * behaviour.
 */
package com.lanretia.hia;

public final class Manifest {
    public final static class permission {

        public static final String MAPS_RECEIVE = "com.example.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.lanretia.hia.permission.C2D_MESSAGE";


    }
}
