/*
 * Builds a JavaScript-to-Java bridge over one class. The constructor groups, by name, that class's
 * public static methods whose first parameter is a WebView. It also generates a script that
 * defines window.<objName> with one function per name. Each function sends its call as JSON
 * through prompt() and returns the parsed answer's result. call takes that prompt text, invokes
 * the first overload whose parameter kinds fit and encodes {code, result}. Page functions passed
 * as arguments stay in the page under ids and reach Java as JsCallback.
 */
package com.ys.yssyxxg.ui.web;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the page to the public static methods of a class whose first parameter is the WebView.
 * The page side (getPreloadInterfaceJS) sends {method, types, args} through prompt(); call picks
 * the method by name and argument kinds and answers {code, result}.
 */
public class JsCallJava {
    public static final int CODE_OK = 200;
    public static final int CODE_ERROR = 500;

    private final String objName;
    /**
     * Overloads keyed by method name; LinkedHashMap keeps the order in which names were found,
     * which fixes the order of the generated functions.
     */
    private final Map<String, List<Method>> methods = new LinkedHashMap<>();
    private final String preloadInterfaceJS;

    public JsCallJava(String objName, Class injectedCls) {
        this.objName = objName;
        // getDeclaredMethods returns no inherited methods, so only methods declared in injectedCls
        // itself are reachable.
        for (Method method : injectedCls.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
                    && params.length > 0 && params[0] == WebView.class) {
                if (!methods.containsKey(method.getName())) {
                    methods.put(method.getName(), new ArrayList<Method>());
                }
                methods.get(method.getName()).add(method);
            }
        }
        // The script keeps page functions in cbs under ids "cb0", "cb1" and so on, and
        // callback(id,args) deletes the entry before calling it, so each runs at most once. null
        // and undefined both go as kind 'null'. An answer whose code is not 200 is logged to the
        // console, and its result is still returned.
        StringBuilder js = new StringBuilder("javascript:(function(w){var cbs={},seq=0;")
                .append("function call(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],k=typeof x;")
                .append("if(x===null||x===undefined){k='null';x=null;}")
                .append("else if(k=='function'){var id='cb'+(seq++);cbs[id]=x;x=id;}t.push(k);v.push(x);}")
                .append("var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:v})));")
                .append("if(r.code!=").append(CODE_OK).append(")console.log(m+': '+r.result);return r.result;}")
                .append("var o={callback:function(id,args){var f=cbs[id];delete cbs[id];if(f)f.apply(w,args);}};");
        for (String name : methods.keySet()) {
            // Each generated function forwards its arguments under its own name, e.g.
            // o.foo=function(){return call('foo',arguments);}.
            js.append("o.").append(name).append("=function(){return call('").append(name).append("',arguments);};");
        }
        // The script works as a javascript: URL and must be loaded into the page before the page
        // can call window.<objName>.
        preloadInterfaceJS = js.append("w.").append(objName).append("=o;})(window)").toString();
    }

    public String getPreloadInterfaceJS() {
        return preloadInterfaceJS;
    }

    /**
     * Never throws: an unknown method, wrong kinds, a bad message or a failing method answer
     * CODE_ERROR with the reason.
     */
    public String call(WebView webView, String message) {
        try {
            // A message that is not JSON throws here and is answered as a "bad call".
            JSONObject request = JSONObject.parseObject(message);
            String name = request.getString("method");
            JSONArray types = request.getJSONArray("types");
            JSONArray args = request.getJSONArray("args");
            List<Method> candidates = methods.get(name);
            if (candidates == null) {
                return answer(CODE_ERROR, "method not found: " + name);
            }
            // Overloads are tried in list order and the first that fits wins, so when two
            // overloads fit the same call, the one found earlier is used.
            for (Method method : candidates) {
                Object[] values = toValues(method.getParameterTypes(), webView, types, args);
                if (values != null) {
                    // Static methods are invoked with a null target; the return value, or null for
                    // void, becomes the result.
                    return answer(CODE_OK, method.invoke(null, values));
                }
            }
            return answer(CODE_ERROR, "no " + name + " takes " + types);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the Java method is reported by its own class name and
            // message.
            return answer(CODE_ERROR, name(e.getCause()));
        } catch (Exception e) {
            return answer(CODE_ERROR, "bad call: " + name(e));
        }
    }

    private static String name(Throwable e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    private static String answer(int code, Object result) {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        // JSON.toJSON turns the result into fastjson's JSON form, so maps, lists and beans reach
        // the page as objects, not strings.
        ret.put("result", JSON.toJSON(result));
        return ret.toJSONString();
    }

    /**
     * The arguments for params (after the WebView), or null when a kind does not fit.
     */
    private Object[] toValues(Class<?>[] params, WebView webView, JSONArray types, JSONArray args) {
        // The page does not send the WebView, so a method with n parameters matches only n-1
        // arguments: foo(WebView, String, int) needs two types.
        if (params.length - 1 != types.size()) {
            return null;
        }
        Object[] values = new Object[params.length];
        values[0] = webView;
        for (int index = 0; index < types.size(); index++) {
            Class<?> type = params[index + 1];
            String kind = types.getString(index);
            Object arg = args.get(index);
            if ("string".equals(kind) && type == String.class) {
                values[index + 1] = arg;
            } else if ("number".equals(kind) && (type == int.class || type == Integer.class) && arg instanceof Integer) {
                values[index + 1] = arg;
            } else if ("number".equals(kind) && (type == long.class || type == Long.class)
                    && (arg instanceof Integer || arg instanceof Long)) {
                // Integer and Long arguments both widen to long.
                values[index + 1] = ((Number) arg).longValue();
            } else if ("number".equals(kind) && (type == double.class || type == Double.class)) {
                // Any number, whole or fractional, fits a double parameter.
                values[index + 1] = ((Number) arg).doubleValue();
            } else if ("boolean".equals(kind) && (type == boolean.class || type == Boolean.class)) {
                values[index + 1] = arg;
            } else if ("object".equals(kind) && type == JSONObject.class && arg instanceof JSONObject) {
                values[index + 1] = arg;
            } else if ("function".equals(kind) && type == JsCallback.class) {
                // The page sent the function's id in its place; it becomes a JsCallback that calls
                // that id back in the page.
                values[index + 1] = new JsCallback(webView, objName, (String) arg);
            } else if (!("null".equals(kind) && !type.isPrimitive())) {
                return null;
            }
        }
        return values;
    }
}
