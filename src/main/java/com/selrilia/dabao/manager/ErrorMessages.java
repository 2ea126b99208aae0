/*
 * Turns numeric error codes into user-facing text held in string resources. normalizeErrorCode
 * first folds related codes onto one code so they share a message. getErrorMessage then builds a
 * resource name from that code and looks it up by name at run time, falling back to a generic
 * unknown-error text tagged with the code.
 */
package com.selrilia.dabao.manager;

import android.content.Context;

import com.selrilia.dabao.R;

import java.util.Locale;

/**
 * 描述:错误消息工具
 */
public class ErrorMessages {
    /**
     * Related codes collapse onto one representative, for example 1011, 20011 and 20015 all become
     * 201012. Codes mapped to themselves, and any code not listed, come back unchanged.
     */
    private static int normalizeErrorCode(int code) {
        switch (code) {

            case -4:
            case 1008:
                code = 1008;
                break;
            case 1011:
            case 20011:
            case 20015:
            case 201012:
                code = 201012;
                break;
            case 2001:
            case 2002:
                code = 2002;
                break;
            case 20001:
            case 60011:
                code = 60011;
                break;

            case 20002:
            case 60012:
                code = 60012;
                break;

            case 20003:
            case 201006:
                code = 201006;
                break;
            case 20005:
            case 20006:
            case 20010:
            case 20012:
            case 201010:
            case 202002:
                code = 201010;
                break;

            case 21001:
            case 21003:
            case 201036:
                code = 201036;
                break;

            case 22001:
            case 22002:
            case 24001:
            case 201020:
                code = 201020;
                break;

            case 28001:
            case 105016:
                code = 105016;
                break;


            case 103009:
            case 103015:
            case 103033:
            case 105001:
            case 105002:
            case 105003:
            case 105004:
            case 105005:
            case 105007:
            case 105009:
            case 105010:
            case 105011:
            case 107011:
            case 107019:
            case 217011:
            case 410001:
            case 410002:
            case 410003:
            case 410008:
                code = 217011;
                break;
            case 105014:
                // Maps to 0, so getErrorMessage looks up the resource error_msg_0.
                code = 0;
                break;

            case 103017:
            case 105008:
                code = 105008;
                break;

            // Self-mapping cases like this one and the run below leave the code as it is, the same
            // result an unlisted code gets.
            case 201061:
                code = 201061;
                break;
            case 201075:
            case 217006:
                code = 217006;
                break;

            case 201076:
                code = 201076;
                break;

            case 202003:
            case 202010:
                code = 202010;
                break;

            case 213085:
            case 213409:
                code = 213085;
                break;

            case 213406:
            case 213606:
                code = 213606;
                break;
            case 217012:
                code = 217012;
                break;
            case 222002:
                code = 222002;
                break;
            case 222003:
                code = 222003;
                break;
            case 222004:
                code = 222004;
                break;
            case 307365:
                code = 307365;
                break;
            case 307366:
                code = 307366;
                break;
            case 307367:
                code = 307367;
                break;

            case 307368:
                code = 307368;
                break;
            case 307369:
                code = 307369;
                break;
            case 307370:
                code = 307370;
                break;
            case 307371:
                code = 307371;
                break;
            case 307372:
                code = 307372;
                break;
            case 307373:
                code = 307373;
                break;
            case 307374:
                code = 307374;
                break;
            case 307375:
                code = 307375;
                break;
            case 307376:
                code = 307376;
                break;
            case 307377:
                code = 307377;
                break;
            case 307378:
                code = 307378;
                break;
            case 307379:
                code = 307379;
                break;
            case 307380:
                code = 307380;
                break;
            case 307381:
                code = 307381;
                break;

            case 410004:
            case 410010:
            case 410014:
                code = 410010;
                break;

        }
        return code;
    }

    /**
     * 获取错误消息
     *
     * @param context 上下文
     * @param code    错误码
     * @return 消息
     */
    public static String getErrorMessage(Context context, int code) {
        // Normalising before building the key means, for example, code 20001 looks up
        // error_msg_60011.
        code = ErrorMessages.normalizeErrorCode(code);
        String key;
        // A minus sign cannot appear in a resource name, so negative codes use their magnitude
        // behind a double underscore: -7 gives error_msg__7, while 7 gives error_msg_7. -4 never
        // reaches this branch because it is normalised to 1008.
        if (code < 0) {
            key = String.format(Locale.getDefault(), "error_msg__%d", Math.abs(code));
        } else {
            key = String.format(Locale.getDefault(), "error_msg_%d", code);
        }
        // getIdentifier returns 0 when no string resource has that name, and the check below
        // treats that as unknown.
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (resId <= 0) {
            // The bracketed number is the normalised code, not the one passed in: 20001 with no
            // matching resource shows the unknown-error text followed by [60011].
            return String.format(Locale.getDefault(), "%s[%d]", context.getString(R.string.unknown_error), code);
        }
        return context.getResources().getString(resId);
    }
}
