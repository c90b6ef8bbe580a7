package com.gardelix.arena.resources;

public final class R {
    public static final class drawable {
        public static final int icon_notify_chest_common = 2131034142;
        public static final int icon_notify_chest_epic = 2131034143;
        public static final int icon_notify_chest_legendary = 2131034144;
        public static final int icon_notify_chest_rare = 2131034145;
        public static final int icon_notify_chest_training = 2131034146;
        public static final int icon_notify_large = 2131034147;
        public static final int icon_notify_small = 2131034148;
    }
}
