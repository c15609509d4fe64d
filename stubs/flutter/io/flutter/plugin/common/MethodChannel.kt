// Stand-in for Flutter's method channels (Flutter's embedding is served by no registry here):
// the messenger joins the platform and Dart handlers of each channel.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)

class BinaryMessenger {
    val platformHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val dartHandlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun callPlatform(channel: String, call: MethodCall, result: MethodChannel.Result) =
        platformHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface Result {
        fun success(result: Any?) {}
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        fun notImplemented() {}
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.platformHandlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result = object : Result {}) {
        messenger.dartHandlers[name]?.onMethodCall(MethodCall(method, arguments), callback) ?: callback.notImplemented()
    }
}
