package com.github.bradaza.views.circularprogress;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int duplicateFirstColorInArray = 0x7f04011f;
        public static final int max = 0x7f04022e;
        public static final int progress = 0x7f04027f;
        public static final int progressBackgroundAlphaEnabled = 0x7f040280;
        public static final int progressBackgroundColor = 0x7f040281;
        public static final int progressBarColor = 0x7f040284;
        public static final int progressBarColorArray = 0x7f040285;
        public static final int progressBarColorArrayPositions = 0x7f040286;
        public static final int progressBarRounded = 0x7f04028a;
        public static final int progressBarThickness = 0x7f04028c;
        public static final int progressThumb = 0x7f040290;
        public static final int progressThumbScaleType = 0x7f040291;
        public static final int progressThumbSize = 0x7f040292;
        public static final int progressThumbSizeMaxRate = 0x7f040293;
        public static final int progressThumbSizeRate = 0x7f040294;
        public static final int reverse = 0x7f0402a2;
        public static final int shadow = 0x7f0402c4;
        public static final int startingAngle = 0x7f0402ef;
    }

    public static final class id {
        private id() {}

        public static final int auto = 0x7f0a0067;
        public static final int point = 0x7f0a01ab;
        public static final int rate = 0x7f0a01b2;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CircularProgressView = {
            0x7f04011f, 0x7f04022e, 0x7f04027f, 0x7f040280, 0x7f040281, 0x7f040284,
            0x7f040285, 0x7f040286, 0x7f04028a, 0x7f04028c, 0x7f040290, 0x7f040291,
            0x7f040292, 0x7f040293, 0x7f040294, 0x7f0402a2,
            0x7f0402c4, 0x7f0402ef
        };

        public static final int CircularProgressView_duplicateFirstColorInArray = 0;
        public static final int CircularProgressView_max = 1;
        public static final int CircularProgressView_progress = 2;
        public static final int CircularProgressView_progressBackgroundAlphaEnabled = 3;
        public static final int CircularProgressView_progressBackgroundColor = 4;
        public static final int CircularProgressView_progressBarColor = 5;
        public static final int CircularProgressView_progressBarColorArray = 6;
        public static final int CircularProgressView_progressBarColorArrayPositions = 7;
        public static final int CircularProgressView_progressBarRounded = 8;
        public static final int CircularProgressView_progressBarThickness = 9;
        public static final int CircularProgressView_progressThumb = 10;
        public static final int CircularProgressView_progressThumbScaleType = 11;
        public static final int CircularProgressView_progressThumbSize = 12;
        public static final int CircularProgressView_progressThumbSizeMaxRate = 13;
        public static final int CircularProgressView_progressThumbSizeRate = 14;
        public static final int CircularProgressView_reverse = 15;
        public static final int CircularProgressView_shadow = 16;
        public static final int CircularProgressView_startingAngle = 17;
    }
}
