package com.mirovan.dragonacesea;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name for cloud-to-device messages, prefixed by this app's package.
         */
        public static final String C2D_MESSAGE="com.mirovan.dragonacesea.permission.C2D_MESSAGE";
    }
}
