/*
 * String constants for three permission names under this app's package.
 */
package com.ralvotec.heyletsapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralvotec.heyletsapp.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.ralvotec.heyletsapp.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA="com.ralvotec.heyletsapp.permission.UA_DATA";
    }
}
