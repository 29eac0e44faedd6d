package com.google.android.gms.maps;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int ambientEnabled = 0x7f040037;
        public static final int backgroundColor = 0x7f04004a;
        public static final int cameraBearing = 0x7f04008a;
        public static final int cameraMaxZoomPreference = 0x7f04008b;
        public static final int cameraMinZoomPreference = 0x7f04008c;
        public static final int cameraTargetLat = 0x7f04008d;
        public static final int cameraTargetLng = 0x7f04008e;
        public static final int cameraTilt = 0x7f04008f;
        public static final int cameraZoom = 0x7f040090;
        public static final int latLngBoundsNorthEastLatitude = 0x7f0401ae;
        public static final int latLngBoundsNorthEastLongitude = 0x7f0401af;
        public static final int latLngBoundsSouthWestLatitude = 0x7f0401b0;
        public static final int latLngBoundsSouthWestLongitude = 0x7f0401b1;
        public static final int liteMode = 0x7f040203;
        public static final int mapId = 0x7f040218;
        public static final int mapType = 0x7f040219;
        public static final int uiCompass = 0x7f040372;
        public static final int uiMapToolbar = 0x7f040373;
        public static final int uiRotateGestures = 0x7f040374;
        public static final int uiScrollGestures = 0x7f040375;
        public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f040376;
        public static final int uiTiltGestures = 0x7f040377;
        public static final int uiZoomControls = 0x7f040378;
        public static final int uiZoomGestures = 0x7f040379;
        public static final int useViewLifecycle = 0x7f04037d;
        public static final int zOrderOnTop = 0x7f040393;
    }

    public static final class id {
        private id() {}

        public static final int hybrid = 0x7f0a0123;
        public static final int none = 0x7f0a0186;
        public static final int normal = 0x7f0a0187;
        public static final int satellite = 0x7f0a01ce;
        public static final int terrain = 0x7f0a0213;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] MapAttrs = {
            0x7f040037, 0x7f04004a, 0x7f04008a, 0x7f04008b, 0x7f04008c,
            0x7f04008d, 0x7f04008e, 0x7f04008f, 0x7f040090,
            0x7f0401ae, 0x7f0401af, 0x7f0401b0, 0x7f0401b1,
            0x7f040203, 0x7f040218, 0x7f040219, 0x7f040372,
            0x7f040373, 0x7f040374, 0x7f040375, 0x7f040376,
            0x7f040377, 0x7f040378, 0x7f040379, 0x7f04037d,
            0x7f040393
        };

        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static final int MapAttrs_liteMode = 13;
        public static final int MapAttrs_mapId = 14;
        public static final int MapAttrs_mapType = 15;
        public static final int MapAttrs_uiCompass = 16;
        public static final int MapAttrs_uiMapToolbar = 17;
        public static final int MapAttrs_uiRotateGestures = 18;
        public static final int MapAttrs_uiScrollGestures = 19;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static final int MapAttrs_uiTiltGestures = 21;
        public static final int MapAttrs_uiZoomControls = 22;
        public static final int MapAttrs_uiZoomGestures = 23;
        public static final int MapAttrs_useViewLifecycle = 24;
        public static final int MapAttrs_zOrderOnTop = 25;
    }
}
