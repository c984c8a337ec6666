package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob SDK's error.
 */
public class BmobException extends Exception {

    /**
     * Keeps no error code, unlike the SDK's BmobException, which has getErrorCode.
     */
    public BmobException(String message) {
        super(message);
    }
}
