/*
 * Wraps a Kotlin one-argument function as a JsonCallback, so each fetched JSONObject is passed to
 * that function; a null return fails Kotlin's non-null check with an exception.
 */
package com.telrania.MenMustacheBeard.activities;

import com.telrania.MenMustacheBeard.network.JsonCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

final class JsonFetchForwarderOne implements JsonCallback {
    private final Function1 function;

    @Override
    public final void onJsonFetched(JSONObject response) {
        Object result = this.function.invoke(response);
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
    }

    JsonFetchForwarderOne(Function1 function) {
        this.function = function;
    }
}
