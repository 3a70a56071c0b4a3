package com.ixrenix.enginesdk;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int menu_camera_id_list = 2130903044;
        public static final int menu_flash_entries_value = 2130903045;

        private array() {
        }
    }

    public static final class attr {
        public static final int camera_id = 2130968771;
        public static final int show_fps = 2130969475;

        private attr() {
        }
    }

    public static final class id {
        public static final int any = 2131361987;
        public static final int back = 2131362047;
        public static final int front = 2131362692;

        private id() {
        }
    }

    public static final class string {
        public static final int camera_error = 2131951788;
        public static final int camera_id_0 = 2131951789;
        public static final int camera_id_1 = 2131951790;
        public static final int camera_id_2 = 2131951791;
        public static final int camera_id_3 = 2131951792;
        public static final int default_camera_id = 2131951853;
        public static final int flash_auto = 2131951952;
        public static final int flash_off = 2131951953;
        public static final int flash_on = 2131951954;
        public static final int flash_torch = 2131951955;

        private string() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2132148224;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int CameraBridgeViewBase_camera_id = 0;
        public static final int CameraBridgeViewBase_show_fps = 1;
        public static final int[] CameraBridgeViewBase = {2130968771, 2130969475};

        private styleable() {
        }
    }
}
