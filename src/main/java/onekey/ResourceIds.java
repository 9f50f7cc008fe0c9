/*
 * Holds integer resource IDs as static non-final fields, grouped into a nested drawable class and
 * a nested string class, so each value can be reassigned at runtime.
 */
package onekey;

/**
 * 资源 ID
 */
public final class ResourceIds {

    public static final class DrawableIds {
        public static int drawable_icon_one = 2131230927;
        public static int drawable_icon_two = 2131230928;
        public static int drawable_icon_three = 2131230929;
        public static int drawable_icon_four = 2131230930;
        public static int drawable_icon_five = 2131230931;
        public static int drawable_icon_six = 2131230990;
    }

    public static final class StringIds {
        public static int string_value_one = 2131951933;
    }
}
