package co.torvoro.translator.util.helper

import android.util.Log

class MyLogs {
    companion object {
        /*
        usage
            on your fun
                LOG(this::class.java.simpleName, ::YOUR_FUN_NAME_MSG.name, "what data you want to debug ")

        outputs (tag "=======> MyLogs"):
            $(YOUR_CLASS.java.simpleName) / $(YOUR_FUN_MSG) / $(YOUR_MSG)
         */
        fun LOG(myClass: String, myFun: String, msg: String) {
            // Logged at debug level under one shared tag, so every message can be filtered
            // together.
            Log.d("=======> MyLogs", "$myClass / $myFun / $msg")
        }
    }
}
