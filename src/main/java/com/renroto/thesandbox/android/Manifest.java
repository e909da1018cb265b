package com.renroto.thesandbox.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated constant holding the app's C2D_MESSAGE permission name.
         */
        public static final String C2D_MESSAGE="com.renroto.thesandbox.android.permission.C2D_MESSAGE";
    }
}
