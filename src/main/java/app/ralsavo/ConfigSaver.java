/*
 * Saves a configuration string through CommonUtils.saveConfig inside a coroutine block and reports
 * the outcome on the given reply result. invoke builds a fresh copy bound to the supplied
 * continuation through create and runs execute directly. execute makes one save attempt and
 * answers the result with TRUE, a save-failed error, or an error carrying the exception message.
 */
package app.ralsavo;

import android.util.Log;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ConfigSaver extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final String config;
    public final results.ReplyResult result;

    public ConfigSaver(String config, results.ReplyResult result, Continuation continuation) {
        super(2, continuation);
        this.config = config;
        this.result = result;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        coroutinecore.Scope coroutineScope = (coroutinecore.Scope) scope;
        return ((ConfigSaver) create((Continuation) continuation, coroutineScope)).execute(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new ConfigSaver(this.config, this.result, continuation);
    }

    @Override
    public final Object execute(Object previousResult) {
        CommonUtils.throwOnFailure(previousResult);
        try {
            boolean saved = CommonUtils.saveConfig(this.config);
            Log.e("FlutterRalsavoPlugin", "Config save result: " + saved);
            // A false return is reported as CONFIG_SAVE_FAILED, while a thrown exception becomes
            // CONFIG_SAVE_ERROR with the exception's message, so callers can tell a refused save
            // from a crash.
            if (saved) {
                this.result.success(Boolean.TRUE);
            } else {
                this.result.error("CONFIG_SAVE_FAILED", "Failed to save configuration", null);
            }
        } catch (Exception e) {
            Log.e("FlutterRalsavoPlugin", "Error saving config: " + e.getMessage(), e);
            this.result.error("CONFIG_SAVE_ERROR", e.getMessage(), null);
        }
        return Unit.INSTANCE;
    }
}
