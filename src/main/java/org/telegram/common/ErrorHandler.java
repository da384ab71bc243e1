/*
 * Turns a numeric result code from a server response into a localized message and shows it to the
 * user as a short toast. The single static method picks a string key and resource id pair in one
 * switch and then hands the text to ToastUtils, which displays it on the main thread. It returns
 * nothing, so callers learn nothing back about which message was shown.
 */
package org.telegram.common;

import chat.zhifeiji.R;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.LocaleController;

public class ErrorHandler {
    
    /**
     * Can be called for any int: codes without a case of their own still produce a toast, using
     * the CodeUnknown text. Every path assigns msg exactly once and breaks, so exactly one toast
     * is shown per call.
     */
    public static void handleError(int errorCode) {
        String msg;
        switch (errorCode) {
            // Code 0 has its own entry, so calling this with a success code still shows a toast
            // rather than staying silent.
            case 0:
                msg = LocaleController.getString("CodeOk", R.string.CodeOk);
                break;
            // The 1000 to 1016 cases are contiguous, one message per code.
            case 1000:
                msg = LocaleController.getString("CodeBadHilamgID", R.string.CodeBadHilamgID);
                break;
            case 1001:
                msg = LocaleController.getString("CodeBadEmail", R.string.CodeBadEmail);
                break;
            case 1002:
                msg = LocaleController.getString("CodeBadAuthIn", R.string.CodeBadAuthIn);
                break;
            case 1003:
                msg = LocaleController.getString("CodeExistsHilamgID", R.string.CodeExistsHilamgID);
                break;
            case 1004:
                msg = LocaleController.getString("CodeExistsEmail", R.string.CodeExistsEmail);
                break;
            case 1005:
                msg = LocaleController.getString("CodeExistsExpire", R.string.CodeExistsExpire);
                break;
            case 1006:
                msg = LocaleController.getString("CodeExists", R.string.CodeExists);
                break;
            case 1007:
                msg = LocaleController.getString("CodeAuthEmailError", R.string.CodeAuthEmailError);
                break;
            case 1008:
                msg = LocaleController.getString("CodeBadHilamgIDLength", R.string.CodeBadHilamgIDLength);
                break;
            case 1009:
                msg = LocaleController.getString("CodeBadInvalidCharacter", R.string.CodeBadInvalidCharacter);
                break;
            case 1010:
                msg = LocaleController.getString("CodeInvalidPhoneNumber", R.string.CodeInvalidPhoneNumber);
                break;
            case 1011:
                msg = LocaleController.getString("CodeInvalidPhoneCode", R.string.CodeInvalidPhoneCode);
                break;
            case 1012:
                msg = LocaleController.getString("CodeInvalidPhoneCodeExpire", R.string.CodeInvalidPhoneCodeExpire);
                break;
            case 1013:
                msg = LocaleController.getString("CodeInvalidPhoneCodeOrHilamgID", R.string.CodeInvalidPhoneCodeOrHilamgID);
                break;
            case 1014:
                msg = LocaleController.getString("CodeInvalidForbid", R.string.CodeInvalidForbid);
                break;
            case 1015:
                msg = LocaleController.getString("CodeInvalidPasswd", R.string.CodeInvalidPasswd);
                break;
            case 1016:
                msg = LocaleController.getString("CodeDuplicatePhone", R.string.CodeDuplicatePhone);
                break;
            // The invite-code cases run 4003, 4002, 4001 in descending order; switch matching does
            // not depend on case order, so reordering them changes nothing.
            case 4003:
                msg = LocaleController.getString("InviteCodeFormatInvalid", R.string.InviteCodeFormatInvalid);
                break;
            case 4002:
                msg = LocaleController.getString("InviteCodeInvalid", R.string.InviteCodeInvalid);
                break;
            case 4001:
                msg = LocaleController.getString("InviteCodeEmpty", R.string.InviteCodeEmpty);
                break;
            // Codes 301 and 305 sit far below the 1000 and 4000 ranges but are matched the same
            // way.
            case 301:
                msg = LocaleController.getString("InvalidParams", R.string.InvalidParams);
                break;
            case 305:
                msg = LocaleController.getString("NumberHadBeenSelected", R.string.NumberHadBeenSelected);
                break;
            // Any code not listed above, including negative values or new codes, lands here.
            default:
                msg = LocaleController.getString("CodeUnknown", R.string.CodeUnknown);
                break;
        }
        // showShort posts the toast to the main looper, so this method may be called from a
        // network callback thread.
        ToastUtils.showShort(msg);
    }
    
}
