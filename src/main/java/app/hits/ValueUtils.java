/*
 * Implements a small JavaScript-like value model on top of the Value subtypes: coercion to number,
 * string, integer and boolean, strict and loose equality, less-than and addition are modelled on
 * JavaScript rules as traced below. JSON is parsed into FunctionDef, JsStatement, Rule, RuleSet
 * and TemplateValue objects. The evaluate methods then run statements by looking up each
 * statement's name as a FunctionValue symbol in a TaggedValue. toValue brings Java objects and
 * Bundles into the model, and toSerializable, toBundle, toMap and toPlainList carry data back out.
 * Other helpers query the PackageManager for components, build one shared hit executor lazily, and
 * convert between bytes and hex text.
 */
package app.hits;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.TaggedValue;
import template.TemplateValue;
import service.HitExecutor;
import service.Logger;
import factory.ValueFactory;
import util.ValueCache;
import util.Format;
import tracking.Tracker;
import threads.NamedThreadFactory;
import checks.Assert;

public abstract class ValueUtils {
    public static Boolean receiverEnabled;
    /**
     * Null means the check has not run yet; the first isAnalyticsServiceEnabled call stores its
     * answer here and later calls return it without asking the PackageManager again.
     */
    public static Boolean analyticsServiceEnabled;
    public static volatile Logger logger;
    /**
     * Volatile so the double-checked locking in getExecutor hands other threads a fully
     * constructed HitExecutor.
     */
    public static volatile HitExecutor executor;
    public static final ValueCache cache;
    public static final ValueFactory pool;

    static {
        // Runs once when the class loads, so logger is set before any static method such as
        // logDebug reads its level.
        ValueUtils.logger = new ValueFactory(6);
        cache = new ValueCache(6);
        pool = new ValueFactory(7);
    }

    /**
     * Reports whether the analytics service component is declared in this app's manifest and
     * enabled; the context must be non-null, and the answer is computed once per process and then
     * served from the static cache.
     */
    public static boolean isAnalyticsServiceEnabled(final Context context) {
        Assert.notNull(context);
        if (ValueUtils.analyticsServiceEnabled != null) {
            return ValueUtils.analyticsServiceEnabled;
        }
        boolean enabled = false;
        try {
            // getServiceInfo throws NameNotFoundException when the component is not declared,
            // which is caught and leaves enabled false.
            final ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(new ComponentName(context, "com.google.android.gms.analytics.AnalyticsService"), 0);
            if (serviceInfo != null && serviceInfo.enabled) {
                enabled = true;
            }
        }
        catch (PackageManager.NameNotFoundException ex) {}
        // False is cached too, so a service enabled after the first call is not noticed by later
        // calls.
        ValueUtils.analyticsServiceEnabled = enabled;
        return enabled;
    }

    /*
     * Compares v0 and v1 for strict equality (a === b).
     */
    public static boolean strictEquals(final Value v0, final Value v1) {
        // Both sides must be non-null, and statements or control signals such as BREAK are
        // rejected with IllegalArgumentException before the type names are compared, because they
        // are not data values.
        Assert.isTrue(v0 != null);
        Assert.isTrue(v1 != null);
        if (isUnsupportedType(v0)) {
            throw new IllegalArgumentException(Format.format("Illegal type given to strictEqualityCompare: ", v0.toString(), "."));
        }
        if (isUnsupportedType(v1)) {
            throw new IllegalArgumentException(Format.format("Illegal type given to strictEqualityCompare: ", v1.toString(), "."));
        }
        // Values of different type names are never strictly equal: NumberValue 1 against
        // StringValue "1" gives "Number" versus "String" and returns false without any conversion.
        final String type = typeName(v0);
        if (type.equals(typeName(v1))) {
            final String s = type;
            switch (s) {
                case "Undefined": {
                    return true;
                }
                case "Null": {
                    return true;
                }
                case "Number": {
                    final double number0 = ((NumberValue)v0).value;
                    final double number1 = ((NumberValue)v1).value;
                    // NaN is unequal to everything including itself, while 0.0 and -0.0 compare
                    // equal because Java's == on doubles treats them as the same.
                    return !Double.isNaN(number0) && !Double.isNaN(number1) && number0 == number1;
                }
                case "String": {
                    return ((StringValue)v0).value.equals(((StringValue)v1).value);
                }
                case "Boolean": {
                    return ((BooleanValue)v0).value.equals(((BooleanValue)v1).value);
                }
                default: {
                    // Reached for the "Object" type name, so arrays, maps and functions match only
                    // when both sides are the same instance; two ArrayValues with equal contents
                    // are unequal.
                    return v0 == v1;
                }
            }
        }
        return false;
    }

    /**
     * Collapses every value into one of six names; anything that is not undefined, null, boolean,
     * number or string, including arrays, maps, functions and even statements, is reported as
     * "Object", which is why the comparison methods screen with isUnsupportedType first.
     */
    public static String typeName(final Value abstractType) {
        if (abstractType == SpecialValue.UNDEFINED) {
            return "Undefined";
        }
        if (abstractType == SpecialValue.NULL) {
            return "Null";
        }
        if (abstractType instanceof BooleanValue) {
            return "Boolean";
        }
        if (abstractType instanceof NumberValue) {
            return "Number";
        }
        if (abstractType instanceof StringValue) {
            return "String";
        }
        return "Object";
    }

    /*
     * Determines whether a BroadcastReceiver is enabled and qualifies the exported attribute
     * according to wasExported flag.
     */
    public static boolean isReceiverEnabled(final Context context, final String className, final boolean wasExported) {
        // A component missing from the manifest makes getReceiverInfo throw NameNotFoundException,
        // which falls through to the false result.
        try {
            final ActivityInfo receiverInfo = context.getPackageManager().getReceiverInfo(new ComponentName(context, className), 0);
            if (receiverInfo != null && receiverInfo.enabled) {
                // With wasExported false any enabled receiver passes; with it true the receiver
                // must also be exported, so an enabled but unexported receiver gives false.
                return !wasExported || receiverInfo.exported;
            }
        }
        catch (PackageManager.NameNotFoundException ex) {}
        return false;
    }

    /**
     * True for the BREAK and CONTINUE singletons and for any SpecialValue whose abrupt flag is
     * set; evaluateStatements uses this to stop a statement list early.
     */
    public static boolean isAbruptCompletion(final Value value) {
        return value == SpecialValue.BREAK || value == SpecialValue.CONTINUE || (value instanceof SpecialValue && ((SpecialValue)value).abrupt);
    }

    /**
     * Statements and SpecialValues other than UNDEFINED and NULL are control structures rather
     * than data, so the coercion and comparison methods throw when they see them.
     */
    public static boolean isUnsupportedType(final Value value) {
        if (value instanceof JsStatement) {
            return true;
        }
        if (value instanceof SpecialValue) {
            return value != SpecialValue.UNDEFINED && value != SpecialValue.NULL;
        }
        return false;
    }

    /**
     * Only boolean, number and string values plus the NULL and UNDEFINED singletons count; arrays,
     * maps, functions and statements do not.
     */
    public static boolean isPrimitive(final Value value) {
        return value instanceof BooleanValue || value instanceof NumberValue || value instanceof StringValue || value == SpecialValue.NULL || value == SpecialValue.UNDEFINED;
    }

    /**
     * Copies a list, turning nested Bundles into HashMaps through toMap and nested lists into new
     * ArrayLists recursively; other elements are added as the same objects. The list must be
     * non-null.
     */
    public static ArrayList toPlainList(final List list) {
        final ArrayList<Object> list2 = new ArrayList<Object>();
        for (final Object next : list) {
            if (next instanceof Bundle) {
                list2.add(toMap((Bundle)next));
            }
            else if (next instanceof List) {
                list2.add(toPlainList((List)next));
            }
            else {
                list2.add(next);
            }
        }
        return list2;
    }

    /**
     * Truncates toward zero after numeric coercion: NaN becomes 0, zeros and infinities pass
     * through, and -3.7 gives signum -1 times floor(3.7) = 3, that is -3.0.
     */
    public static double toInteger(final Value value) {
        final double number = toNumber(value);
        if (Double.isNaN(number)) {
            return 0.0;
        }
        if (number == 0.0 || number == -0.0 || ((Double.isInfinite(number)) ? 1 : 0) != 0) {
            return number;
        }
        final double signum = Math.signum(number);
        return Math.floor(Math.abs(number)) * signum;
    }

    /**
     * Converts a String-to-Value map into a Bundle, recursing into nested MapValues; a null map
     * gives null, and arrays, functions, NULL or UNDEFINED entries raise IllegalArgumentException
     * naming the key.
     */
    public static Bundle toBundle(final Map map) {
        if (map == null) {
            return null;
        }
        final Bundle bundle = new Bundle(map.size());
        for (final Map.Entry<String, Value> entry : (Set<Map.Entry<String, Value>>) map.entrySet()) {
            if (entry.getValue() instanceof StringValue) {
                bundle.putString(entry.getKey(), ((StringValue)entry.getValue()).value);
            }
            else if (entry.getValue() instanceof BooleanValue) {
                bundle.putBoolean(entry.getKey(), ((BooleanValue)entry.getValue()).value);
            }
            else if (entry.getValue() instanceof NumberValue) {
                // Every number is stored with putDouble, so an integral value such as 5 is read
                // back as 5.0 from the Bundle.
                bundle.putDouble(entry.getKey(), ((NumberValue)entry.getValue()).value);
            }
            else {
                if (!(entry.getValue() instanceof MapValue)) {
                    throw new IllegalArgumentException(String.format("Invalid param type for key '%s'. Only boolean, double and string types and maps of thereof are supported.", entry.getKey()));
                }
                bundle.putBundle(entry.getKey(), toBundle(((MapValue)entry.getValue()).entries));
            }
        }
        return bundle;
    }

    /**
     * Writes two uppercase hex digits per byte: 0x0A has a zero high nibble, so "0" is prepended
     * to "a" giving "0A", and byte -1 is masked to 255 giving "FF". An empty array gives an empty
     * string.
     */
    public static String toHexString(final byte[] array) {
        final StringBuilder sb = new StringBuilder();
        for (final byte b : array) {
            if ((b & 0xF0) == 0x0) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b & 0xFF));
        }
        return sb.toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * The context is used only by the call that creates the executor; every later call returns
     * that same instance whatever context it passes. Tasks queue in an unbounded
     * LinkedBlockingQueue.
     */
    public static ExecutorService getExecutor(final Context context) {
        if (ValueUtils.executor == null) {
            synchronized (ValueUtils.class) {
                if (ValueUtils.executor == null) {
                    final TimeUnit milliseconds = TimeUnit.MILLISECONDS;
                    final LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<Runnable>();
                    final NamedThreadFactory threadFactory = new NamedThreadFactory(1);
                    ValueUtils.executor = new HitExecutor(context, linkedBlockingQueue, threadFactory);
                }
            }
        }
        return ValueUtils.executor;
    }

    /**
     * Builds a FunctionDef from either an object with "name", "params" and "instructions" keys or
     * a compact array. For example ["f","add",["p","a","b"],["stmt",1]] gives name "add", params
     * [a, b] and one instruction; element 0 of the outer array and of the params array are
     * skipped.
     */
    public static FunctionDef parseFunction(final Object o) throws JSONException {
        JSONArray jsonArray2;
        JSONArray jsonArray;
        String string;
        if (o instanceof JSONObject) {
            final JSONObject jsonObject = (JSONObject)o;
            string = jsonObject.getString("name");
            jsonArray = jsonObject.getJSONArray("params");
            jsonArray2 = jsonObject.getJSONArray("instructions");
        }
        else {
            if (!(o instanceof JSONArray)) {
                throw new IllegalArgumentException("invalid JSON in runtime section");
            }
            final JSONArray jsonArray3 = (JSONArray)o;
            final int length = jsonArray3.length();
            final int n = 3;
            // The compact form needs at least the leading element, the name and the params array;
            // instructions start at index 3.
            Assert.isTrue(length >= n);
            string = jsonArray3.getString(1);
            final JSONArray jsonArray4 = jsonArray3.getJSONArray(2);
            jsonArray = new JSONArray();
            // Index 0 of the params array is skipped, and every remaining entry must be a String.
            for (int i = 1; i < jsonArray4.length(); ++i) {
                Assert.isTrue(jsonArray4.get(i) instanceof String);
                jsonArray.put(jsonArray4.get(i));
            }
            jsonArray2 = new JSONArray();
            for (int j = n; j < jsonArray3.length(); ++j) {
                jsonArray2.put(jsonArray3.get(j));
            }
        }
        final ArrayList<String> list = new ArrayList<String>();
        for (int k = 0; k < jsonArray.length(); ++k) {
            list.add(jsonArray.getString(k));
        }
        final ArrayList<Value> list2 = new ArrayList<Value>();
        for (int l = 0; l < jsonArray2.length(); ++l) {
            final JSONArray array = jsonArray2.getJSONArray(l);
            // Empty instruction arrays are dropped here because parseStatement asserts a non-empty
            // array.
            if (array.length() != 0) {
                list2.add(parseStatement(array));
            }
        }
        return new FunctionDef(string, list, list2);
    }

    /*
     * Converts v to a number (double).
     */
    public static double toNumber(final Value value) {
        // Undefined gives NaN, null gives 0 and booleans give 1 or 0. Arrays of two or more
        // elements, maps and functions reach the final NaN; statements and control signals throw.
        Assert.isTrue(value != null);
        if (value == SpecialValue.UNDEFINED) {
            return Double.NaN;
        }
        if (value == SpecialValue.NULL) {
            return 0.0;
        }
        if (value instanceof BooleanValue) {
            return (((BooleanValue)value).value) ? 1 : 0;
        }
        if (value instanceof NumberValue) {
            return ((NumberValue)value).value;
        }
        if (value instanceof ArrayValue) {
            final ArrayList<Value> values = ((ArrayValue)value).values;
            if (values.isEmpty()) {
                return 0.0;
            }
            if (values.size() == 1) {
                // A one-element array is converted through its string form: ["7"] gives "7" and
                // then 7.0, while [null] gives "null", which fails to parse and yields NaN.
                return toNumber(new StringValue(toStringValue(((ArrayValue)value).get(0))));
            }
        }
        else if (value instanceof StringValue) {
            final String value2 = ((StringValue)value).value;
            // The empty string maps to 0; other text goes through Double.parseDouble, so Java's
            // numeric literal syntax decides what parses and anything else becomes NaN.
            if (value2.isEmpty()) {
                return 0.0;
            }
            try {
                return Double.parseDouble(value2);
            }
            catch (NumberFormatException ex) {
                return Double.NaN;
            }
        }
        // Only statements and control SpecialValues throw here; other values that reach this point
        // give NaN.
        if (isUnsupportedType(value)) {
            throw new IllegalArgumentException(Format.format("Illegal type given to numberEquivalent: ", value.toString(), "."));
        }
        return Double.NaN;
    }

    /**
     * Sorts rule references into the four RuleSet lists. Each entry is an array such as ["if",0,2]
     * whose trailing integers index into list2 for "if" and "unless" and into list for "add" and
     * "block"; an unknown first word throws RuleException, and a bad index throws
     * IndexOutOfBoundsException.
     */
    public static RuleSet parseRules(final JSONArray jsonArray, final ArrayList list, final ArrayList list2) throws RuleException, JSONException {
        final ArrayList<Rule> list3 = new ArrayList<Rule>();
        final ArrayList<Rule> list4 = new ArrayList<Rule>();
        final ArrayList<Rule> list5 = new ArrayList<Rule>();
        final ArrayList<Rule> list6 = new ArrayList<Rule>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONArray array = jsonArray.getJSONArray(i);
            if (array.getString(0).equals("if")) {
                for (int j = 1; j < array.length(); ++j) {
                    list3.add((Rule)list2.get(array.getInt(j)));
                }
            }
            else if (array.getString(0).equals("unless")) {
                for (int k = 1; k < array.length(); ++k) {
                    list4.add((Rule)list2.get(array.getInt(k)));
                }
            }
            else if (array.getString(0).equals("add")) {
                for (int l = 1; l < array.length(); ++l) {
                    list5.add((Rule)list.get(array.getInt(l)));
                }
            }
            else {
                if (!array.getString(0).equals("block")) {
                    throw new RuleException("Unknown Rule property: " + array.getString(0));
                }
                for (int n = 1; n < array.length(); ++n) {
                    list6.add((Rule)list.get(array.getInt(n)));
                }
            }
        }
        return new RuleSet(list3, list4, list5, list6);
    }

    /**
     * Converts plain Java data into Values: null becomes NULL, an existing Value is returned as
     * the same instance, and every boxed number is widened to double, so a Long beyond 2^53 loses
     * precision. Lists, String-keyed maps and Bundles convert recursively; unhandled types such as
     * JSONObject throw UnsupportedOperationException.
     */
    public static Value toValue(final Object value) {
        if (value == null) {
            return SpecialValue.NULL;
        }
        if (value instanceof Value) {
            return (Value)value;
        }
        if (value instanceof Boolean) {
            return new BooleanValue((Boolean)value);
        }
        if (value instanceof Short) {
            return new NumberValue(((Short)value).doubleValue());
        }
        if (value instanceof Integer) {
            return new NumberValue(((Integer)value).doubleValue());
        }
        if (value instanceof Long) {
            return new NumberValue(((Long)value).doubleValue());
        }
        if (value instanceof Float) {
            return new NumberValue(((Float)value).doubleValue());
        }
        if (value instanceof Double) {
            return new NumberValue((Double)value);
        }
        if (value instanceof Byte) {
            // Byte and Character become strings through toString, so the byte 7 turns into the
            // text "7", not the number 7.
            return new StringValue(value.toString());
        }
        if (value instanceof Character) {
            return new StringValue(value.toString());
        }
        if (value instanceof String) {
            return new StringValue((String)value);
        }
        if (value instanceof List) {
            final List list = (List)value;
            final ArrayList<Value> values = new ArrayList<Value>();
            final Iterator<Object> iterator = list.iterator();
            while (iterator.hasNext()) {
                values.add(toValue(iterator.next()));
            }
            return new ArrayValue(values);
        }
        if (value instanceof Map) {
            final Map m = (Map)value;
            final HashMap hashMap = new HashMap();
            for (final Map.Entry entry : (Set<Map.Entry>) m.entrySet()) {
                // Map keys must be Strings; any other key fails the assertion.
                Assert.isTrue(entry.getKey() instanceof String);
                hashMap.put((String)entry.getKey(), toValue(entry.getValue()));
            }
            return new MapValue(hashMap);
        }
        if (value instanceof Bundle) {
            final HashMap hashMap2 = new HashMap();
            for (final String key : ((Bundle)value).keySet()) {
                hashMap2.put(key, toValue(((Bundle)value).get(key)));
            }
            return new MapValue(hashMap2);
        }
        throw new UnsupportedOperationException("Type not supported: " + value.getClass());
    }

    public static void logDebug(final String s, final String s2) {
        // When a tracker instance is installed, the message is handed to it with the second
        // argument passed first and the method returns at once.
        final Tracker tracker = HitDispatcher.instance;
        if (tracker != null) {
            tracker.record(s2, s);
            return;
        }
        if (ValueUtils.logger.getLevel() <= Log.DEBUG) {
            final String s3 = (String) LogHolder.current.get();
        }
    }

    /**
     * Inverse of toHexString and accepting either letter case: "0aFF" gives 0x0A and then (15 <<
     * 4) + 15 = 255, stored as byte -1. An odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] hexToBytes(final String str) {
        final int length = str.length();
        if (length % 2 != 0) {
            throw new IllegalArgumentException("purported base16 string has odd number of characters");
        }
        final byte[] array = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            final int digit = Character.digit(str.charAt(i), 16);
            final int digit2 = Character.digit(str.charAt(i + 1), 16);
            if (digit == -1 || digit2 == -1) {
                throw new IllegalArgumentException("purported base16 string has illegal char");
            }
            array[i / 2] = (byte)((digit << 4) + digit2);
        }
        return array;
    }

    /**
     * Both operands are always coerced to numbers, so StringValues "1" and "2" add to 3.0 rather
     * than concatenating. NaN on either side, or infinities of opposite sign, give NaN, and an
     * infinity plus a finite value keeps the infinity.
     */
    public static double addValues(final Value value, final Value value2) {
        Assert.isTrue(value != null);
        Assert.isTrue(value2 != null);
        final double number = toNumber(value);
        final double number2 = toNumber(value2);
        if (Double.isNaN(number) || Double.isNaN(number2)) {
            return Double.NaN;
        }
        if ((number == Double.POSITIVE_INFINITY && number2 == Double.NEGATIVE_INFINITY) || (number == Double.NEGATIVE_INFINITY && number2 == Double.POSITIVE_INFINITY)) {
            return Double.NaN;
        }
        if (Double.isInfinite(number) && !Double.isInfinite(number2)) {
            return number;
        }
        if (!Double.isInfinite(number) && Double.isInfinite(number2)) {
            return number2;
        }
        return number + number2;
    }

    /**
     * Turns rule JSON into a TemplateValue tagged with the integer the code pairs with each shape:
     * string 1, list 2, map 3, macro 4, integer 6, template 7 and boolean 8. Nested elements are
     * parsed recursively and stored as JsValues.
     */
    public static TemplateValue parseValue(final Object o, final ArrayList list) throws RuleException, JSONException {
        if (o instanceof JSONArray) {
            final JSONArray array = (JSONArray)o;
            final String string = array.getString(0);
            if (string.equals("escape")) {
                // The trailing integers of an escape entry are appended to the list held by the
                // inner TemplateValue, so that inner value must hold an ArrayList or the cast
                // throws ClassCastException.
                final TemplateValue tmpl = parseValue(array.get(1), list);
                for (int i = 2; i < array.length(); ++i) {
                    ((ArrayList<Integer>)tmpl.value).add(array.getInt(i));
                }
                return tmpl;
            }
            if (string.equals("list")) {
                final ArrayList<JsValue> list2 = new ArrayList<JsValue>();
                for (int j = 1; j < array.length(); ++j) {
                    list2.add(parseValue(array.get(j), list).toJsValue());
                }
                return new TemplateValue(2, list2);
            }
            if (string.equals("map")) {
                final HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
                // Entries are read as key/value pairs from index 1: ["map","a",1,"b",2] gives two
                // entries, and an odd count makes array.get fail with JSONException for the
                // missing value.
                for (int k = 1; k < array.length(); k += 2) {
                    hashMap.put(parseValue(array.get(k), list).toJsValue(), parseValue(array.get(k + 1), list).toJsValue());
                }
                return new TemplateValue(3, hashMap);
            }
            if (string.equals("macro")) {
                // The integer after "macro" indexes into list; an index outside it throws
                // IndexOutOfBoundsException.
                return new TemplateValue(4, list.get(array.getInt(1)));
            }
            if (string.equals("template")) {
                final ArrayList<JsValue> list3 = new ArrayList<JsValue>();
                for (int l = 1; l < array.length(); ++l) {
                    list3.add(parseValue(array.get(l), list).toJsValue());
                }
                return new TemplateValue(7, list3);
            }
            throw new RuleException("Invalid value type: " + o);
        }
        else {
            // Only Boolean, Integer and String scalars are accepted, so a JSON fraction such as
            // 1.5, which org.json reads as a Double, fails with RuleException.
            if (o instanceof Boolean) {
                return new TemplateValue(8, o);
            }
            if (o instanceof Integer) {
                return new TemplateValue(6, o);
            }
            if (o instanceof String) {
                return new TemplateValue(1, o);
            }
            throw new RuleException("Invalid value type: " + o);
        }
    }

    /**
     * Data values are returned unchanged, and a JsStatement is run through evaluateFunction. Other
     * types, such as a bare BREAK passed in directly, throw; a control signal can come back only
     * as the result of a statement.
     */
    public static Value evaluate(final TaggedValue taggedValue, Value abstractType) {
        Assert.notNull(abstractType);
        if (!isPrimitive(abstractType) && !(abstractType instanceof FunctionValue) && !(abstractType instanceof ArrayValue) && !(abstractType instanceof MapValue)) {
            if (!(abstractType instanceof JsStatement)) {
                throw new UnsupportedOperationException("Attempting to evaluate unknown type");
            }
            abstractType = evaluateFunction(taggedValue, (JsStatement)abstractType);
        }
        // The function's result is checked, not re-evaluated: a Java null or another JsStatement
        // returned by an invoked function is rejected with IllegalArgumentException.
        if (abstractType == null) {
            throw new IllegalArgumentException("AbstractType evaluated to Java null");
        }
        if (abstractType instanceof JsStatement) {
            throw new IllegalArgumentException("AbstractType evaluated to illegal type Statement.");
        }
        return abstractType;
    }

    /**
     * Builds a lowercase tag from language and optional country, ignoring script and variant:
     * language "en" with country "US" gives "en-us". A null locale or an empty language gives
     * null.
     */
    public static String toLanguageTag(final Locale locale) {
        if (locale == null) {
            return null;
        }
        final String language = locale.getLanguage();
        if (TextUtils.isEmpty((CharSequence)language)) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(language.toLowerCase(locale));
        if (!TextUtils.isEmpty((CharSequence)locale.getCountry())) {
            sb.append("-");
            sb.append(locale.getCountry().toLowerCase(locale));
        }
        return sb.toString();
    }

    /**
     * Text form modelled on JavaScript ToString: undefined, null and booleans give fixed words,
     * arrays are joined, maps give "[object Object]", and statements or control signals throw.
     */
    public static String toStringValue(final Value v) {
        Assert.isTrue(v != null);
        if (v == SpecialValue.UNDEFINED) {
            return "undefined";
        }
        if (v == SpecialValue.NULL) {
            return "null";
        }
        if (v instanceof BooleanValue) {
            return (true == ((BooleanValue)v).value) ? "true" : "false";
        }
        if (v instanceof NumberValue) {
            // Renders the double in JavaScript number notation.
            final String double1 = Double.toString(((NumberValue)v).value);
            // Double.toString switches to E notation below 1e-3 and from 1e7 upward, so the
            // branches below rewrite values between 1e-6 and 1e21 into plain decimals.
            final int index = double1.indexOf("E");
            if (index > 0) {
                final int int1 = Integer.parseInt(double1.substring(index + 1, double1.length()));
                if (int1 < 0) {
                    // Example 1.5E-4: exponent -4 is above -7, the mantissa "1.5" becomes digits
                    // "15", the prefix "0." gets three zeros from the loop running for i = -3, -2,
                    // -1, giving "0.00015"; "1.0E-4" drops its ".0" first and gives "0.0001".
                    if (int1 > -7) {
                        final String mantissa = double1.substring(0, index);
                        final String replace = mantissa.replace("-", "").replaceAll("\\.0$", "").replace(".", "");
                        final StringBuilder sb = new StringBuilder(mantissa.startsWith("-") ? "-0." : "0.");
                        for (int i = int1 + 1; i < 0; ++i) {
                            sb.append("0");
                        }
                        sb.append(replace);
                        return sb.toString();
                    }
                    // Exponents of -7 and below keep Java's mantissa with a lowercase e: "1.0E-7"
                    // becomes "1.0e-7".
                    return double1.replace("E", "e");
                }
                else {
                    if (int1 < 21) {
                        final String replace2 = double1.substring(0, index).replace(".", "");
                        int n;
                        if (replace2.startsWith("-")) {
                            n = 1;
                        }
                        else {
                            n = 0;
                        }
                        // n2 counts the zeros needed after the digits. For 1.5E10 the digits are
                        // "15" and n2 = 11 - 2 = 9, giving "15000000000"; for 1.23456789E7 the
                        // digits number nine and n2 = 8 - 9 = -1, so a point goes in after eight
                        // digits, giving "12345678.9". The sign character is excluded from the
                        // count.
                        int n2 = int1 + 1 - (replace2.length() - n);
                        final StringBuilder sb2 = new StringBuilder();
                        if (n2 < 0) {
                            final int n3 = replace2.length() + n2;
                            sb2.append(replace2.substring(0, n3));
                            sb2.append(".");
                            sb2.append(replace2.substring(n3, replace2.length()));
                        }
                        else {
                            sb2.append(replace2);
                            while (n2 > 0) {
                                sb2.append("0");
                                --n2;
                            }
                        }
                        return sb2.toString();
                    }
                    // Exponents of 21 and above keep E notation with an explicit plus: "1.0E21"
                    // becomes "1.0e+21".
                    return double1.replace("E", "e+");
                }
            }
            else {
                // Without an exponent a trailing ".0" is dropped, so "42.0" gives "42" and "-0.0"
                // gives "0"; "NaN" and "Infinity" contain no E and are returned as Java prints
                // them.
                if (double1.endsWith(".0")) {
                    final String substring = double1.substring(0, double1.length() - 2);
                    if (!substring.equals("-0")) {
                        return substring;
                    }
                    return "0";
                }
                else {
                    return double1;
                }
            }
        }
        else {
            if (v instanceof FunctionValue) {
                // Only a FunctionDef supplies a name; any other Invocable skips the return, is not
                // an unsupported type, and ends in the "Unknown type" exception at the bottom.
                final Invocable function = ((FunctionValue)v).function;
                if (function instanceof FunctionDef) {
                    return ((FunctionDef)function).name;
                }
            }
            else {
                if (v instanceof ArrayValue) {
                    // Elements are joined with commas, NULL and UNDEFINED elements become empty
                    // strings, and nested arrays are flattened through recursion: [1,[2,3],null]
                    // gives "1,2,3,".
                    final ArrayList<String> list = new ArrayList<String>();
                    for (final Value value : ((ArrayValue)v).values) {
                        if (value == SpecialValue.NULL || value == SpecialValue.UNDEFINED) {
                            list.add("");
                        }
                        else {
                            list.add(toStringValue(value));
                        }
                    }
                    return TextUtils.join((CharSequence)",", (Iterable)list);
                }
                if (v instanceof MapValue) {
                    return "[object Object]";
                }
                if (v instanceof StringValue) {
                    return ((StringValue)v).value;
                }
            }
            if (isUnsupportedType(v)) {
                throw new IllegalArgumentException(Format.format("Illegal type given to stringEquivalent: ", v.toString(), "."));
            }
            throw new IllegalArgumentException("Unknown type in stringEquivalent.");
        }
    }

    /**
     * Parses each JSON object into a Rule, running every key's value through parseValue with list
     * available for macro lookups. The "push_after_evaluate" key is kept apart as the Rule's
     * second argument, null when absent; all other keys go into the property map.
     */
    public static ArrayList parseRuleSet(final JSONArray jsonArray, final ArrayList list) throws RuleException, JSONException {
        final ArrayList<Rule> list2 = new ArrayList<Rule>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final HashMap<String, JsValue> hashMap = new HashMap<String, JsValue>();
            final Iterator<String> keys = jsonObject.keys();
            JsValue jsValue = null;
            while (keys.hasNext()) {
                final String s = keys.next();
                final JsValue jsValue2 = parseValue(jsonObject.get(s), list).toJsValue();
                if ("push_after_evaluate".equals(s)) {
                    jsValue = jsValue2;
                }
                else {
                    hashMap.put(s, jsValue2);
                }
            }
            list2.add(new Rule(hashMap, jsValue));
        }
        return list2;
    }

    /**
     * The statement's name is resolved through the TaggedValue's symbols: no symbol throws "not
     * supported", and a symbol that is not a FunctionValue throws "not a function". Arguments are
     * passed as stored, so they may still include nested JsStatements.
     */
    public static Value evaluateFunction(final TaggedValue taggedValue, final JsStatement jsStatement) {
        final String name = jsStatement.name;
        final ArrayList<Value> arguments = jsStatement.arguments;
        final Value symbolValue = taggedValue.getSymbolValue(name);
        if (symbolValue == null) {
            throw new UnsupportedOperationException(Format.format("Function '", name, "' is not supported"));
        }
        if (!(symbolValue instanceof FunctionValue)) {
            throw new UnsupportedOperationException(Format.format("Function '", name, "' is not a function"));
        }
        return ((FunctionValue)symbolValue).function.invoke(taggedValue, arguments.toArray(new Value[arguments.size()]));
    }

    /**
     * The first element names the statement and the rest become arguments: nested non-empty arrays
     * become nested statements, JSON null becomes NULL and scalars go through toValue.
     * ["add",1,["get","x"],[]] gives add(1, get("x")), because the empty array is dropped and
     * later arguments shift left.
     */
    public static JsStatement parseStatement(final JSONArray jsonArray) throws JSONException {
        Assert.isTrue(jsonArray.length() > 0);
        final String string = jsonArray.getString(0);
        final ArrayList<Value> list = new ArrayList<Value>();
        for (int i = 1; i < jsonArray.length(); ++i) {
            final Object value = jsonArray.get(i);
            if (value instanceof JSONArray) {
                final JSONArray array = (JSONArray)value;
                if (array.length() == 0) {
                    continue;
                }
                list.add(parseStatement(array));
            }
            else if (value == JSONObject.NULL) {
                list.add(SpecialValue.NULL);
            }
            else {
                list.add(toValue(value));
            }
        }
        return new JsStatement(string, list);
    }

    /**
     * Removes map entries whose value is UNDEFINED, in place and one level deep; keys are
     * collected first because removing during the entrySet loop would throw
     * ConcurrentModificationException. Non-map values are left alone.
     */
    public static void removeUndefinedEntries(final Value v) {
        if (v instanceof MapValue) {
            final HashSet<String> set = new HashSet<String>();
            final HashMap<String, Value> entries = ((MapValue)v).entries;
            for (final Map.Entry<String, Value> entry : entries.entrySet()) {
                if (entry.getValue() == SpecialValue.UNDEFINED) {
                    set.add(entry.getKey());
                }
            }
            final Iterator<String> iterator2 = set.iterator();
            while (iterator2.hasNext()) {
                entries.remove(iterator2.next());
            }
        }
    }

    /**
     * Loose equality modelled on JavaScript ==. Same type names compare as in strictEquals;
     * otherwise booleans become numbers, a string facing a number becomes a number, and an object
     * facing a string or number becomes a string, recursing until types match.
     */
    public static boolean looseEquals(final Value v0, final Value v1) {
        Assert.isTrue(v0 != null);
        Assert.isTrue(v1 != null);
        if (isUnsupportedType(v0)) {
            throw new IllegalArgumentException(Format.format("Illegal type given to abstractEqualityCompare: ", v0.toString(), "."));
        }
        if (isUnsupportedType(v1)) {
            throw new IllegalArgumentException(Format.format("Illegal type given to abstractEqualityCompare: ", v1.toString(), "."));
        }
        final String typeName = typeName(v0);
        final String typeName2 = typeName(v1);
        if (typeName.equals(typeName2)) {
            switch (typeName) {
                case "Undefined": {
                    return true;
                }
                case "Null": {
                    return true;
                }
                case "Number": {
                    final double number0 = ((NumberValue)v0).value;
                    final double number1 = ((NumberValue)v1).value;
                    return !Double.isNaN(number0) && !Double.isNaN(number1) && number0 == number1;
                }
                case "String": {
                    return ((StringValue)v0).value.equals(((StringValue)v1).value);
                }
                case "Boolean": {
                    return ((BooleanValue)v0).value.equals(((BooleanValue)v1).value);
                }
                case "Object": {
                    return v0 == v1;
                }
                default: {
                    return false;
                }
            }
        }
        else {
            // Null and undefined equal each other but nothing else: NULL against NumberValue 0
            // passes none of the conversions and ends in false.
            if ((v0 == SpecialValue.UNDEFINED || v0 == SpecialValue.NULL) && (v1 == SpecialValue.UNDEFINED || v1 == SpecialValue.NULL)) {
                return true;
            }
            if (typeName.equals("Number") && typeName2.equals("String")) {
                return looseEquals(v0, new NumberValue(toNumber(v1)));
            }
            if (typeName.equals("String") && typeName2.equals("Number")) {
                return looseEquals(new NumberValue(toNumber(v0)), v1);
            }
            if (typeName.equals("Boolean")) {
                // Example true == "1": the boolean becomes NumberValue 1, then the
                // Number-versus-String rule turns "1" into 1, and the Number case returns true.
                return looseEquals(new NumberValue(toNumber(v0)), v1);
            }
            if (typeName2.equals("Boolean")) {
                return looseEquals(v0, new NumberValue(toNumber(v1)));
            }
            if ((typeName.equals("String") || typeName.equals("Number")) && typeName2.equals("Object")) {
                // An object is compared through its string form, so an array [1,2] loosely equals
                // the string "1,2".
                return looseEquals(v0, new StringValue(toStringValue(v1)));
            }
            if (typeName.equals("Object") && (typeName2.equals("String") || typeName2.equals("Number"))) {
                return looseEquals(new StringValue(toStringValue(v0)), v1);
            }
            return false;
        }
    }

    /**
     * Runs statements in list order; each must be a JsStatement. Results of ordinary statements
     * are discarded, and the first abrupt result, such as BREAK, is returned at once so an
     * enclosing loop can act on it; otherwise UNDEFINED.
     */
    public static SpecialValue evaluateStatements(final ArrayList list, final TaggedValue taggedValue) {
        for (final Object element : list) {
            final Value value = (Value)element;
            Assert.isTrue(value instanceof JsStatement);
            final Value evaluate = evaluate(taggedValue, value);
            if (isAbruptCompletion(evaluate)) {
                return (SpecialValue)evaluate;
            }
        }
        return SpecialValue.UNDEFINED;
    }

    /**
     * Less-than modelled on JavaScript's relational comparison. Maps, arrays and functions are
     * first turned into strings; two strings compare with String.compareTo by UTF-16 code units,
     * so "10" < "9" is true. Otherwise both sides become numbers.
     */
    public static boolean lessThan(final Value value, final Value value2) {
        Assert.isTrue(value != null);
        Assert.isTrue(value2 != null);
        if (isUnsupportedType(value)) {
            throw new IllegalArgumentException(Format.format("Illegal type given to abstractRelationalCompare: ", value.toString(), "."));
        }
        if (isUnsupportedType(value2)) {
            throw new IllegalArgumentException(Format.format("Illegal type given to abstractRelationalCompare: ", value2.toString(), "."));
        }
        Value value3;
        if (value instanceof MapValue || value instanceof ArrayValue || value instanceof FunctionValue) {
            value3 = new StringValue(toStringValue(value));
        }
        else {
            value3 = value;
        }
        Value value4;
        if (value2 instanceof MapValue || value2 instanceof ArrayValue || value2 instanceof FunctionValue) {
            value4 = new StringValue(toStringValue(value2));
        }
        else {
            value4 = value2;
        }
        if (value3 instanceof StringValue && value4 instanceof StringValue) {
            if (((StringValue)value3).value.compareTo(((StringValue)value4).value) >= 0) {
                return false;
            }
        }
        else {
            final double number = toNumber(value3);
            final double number2 = toNumber(value4);
            // NaN on either side, two zeros, a left side of +Infinity or a right side of -Infinity
            // give false; otherwise a right side of +Infinity or a left side of -Infinity give
            // true, and the rest use Double.compare. Example: NULL < 1 becomes 0 < 1, true.
            if (Double.isNaN(number) || Double.isNaN(number2) || (number == 0.0 && number2 == -0.0) || (number == -0.0 && number2 == 0.0)
                    || number == Double.POSITIVE_INFINITY || (number2 != Double.POSITIVE_INFINITY
                    && (number2 == Double.NEGATIVE_INFINITY || (number != Double.NEGATIVE_INFINITY && Double.compare(number, number2) >= 0)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a Value back into plain Java data: Java null or NULL gives null, booleans and strings
     * unwrap, and arrays and maps become ArrayList and HashMap recursively. UNDEFINED, functions
     * and other types also come back as null.
     */
    public static Serializable toSerializable(final Value abstractType) {
        if (abstractType == null || abstractType == SpecialValue.NULL) {
            return null;
        }
        if (abstractType instanceof BooleanValue) {
            return ((BooleanValue)abstractType).value;
        }
        if (abstractType instanceof NumberValue) {
            final Double value = ((NumberValue)abstractType).value;
            // A number whose fraction is below 1e-5 becomes an Integer, or a Long when outside the
            // int range. For example, 3.000001
            // gives 3, while 2.99999 is kept as the string "2.99999". NaN fails the test and
            // becomes "NaN".
            if (!Double.isInfinite(value) && value - Math.floor(value) < 1.0E-5) {
                return (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) ? (Serializable) Integer.valueOf(value.intValue()) : (Serializable) Long.valueOf(value.longValue());
            }
            // Fractional values and infinities come back as their Double.toString text, for
            // example 2.5 gives "2.5" and negative infinity gives "-Infinity".
            return value.toString();
        }
        else {
            if (abstractType instanceof StringValue) {
                return ((StringValue)abstractType).value;
            }
            if (abstractType instanceof ArrayValue) {
                final ArrayList<Serializable> list = new ArrayList<Serializable>();
                for (final Value value2 : ((ArrayValue)abstractType).values) {
                    final Serializable serializable = toSerializable(value2);
                    // One element that converts to null, such as NULL or UNDEFINED, makes the
                    // whole list null rather than leaving a null slot.
                    if (serializable == null) {
                        String.format("Failure to convert a list element to object: %s (%s)", value2, value2.getClass().getCanonicalName());
                        return null;
                    }
                    list.add(serializable);
                }
                return list;
            }
            if (abstractType instanceof MapValue) {
                final HashMap<String, Serializable> hashMap = new HashMap<String, Serializable>();
                for (final Map.Entry<String, Value> entry : ((MapValue)abstractType).entries.entrySet()) {
                    final Serializable serializable2 = toSerializable((Value)entry.getValue());
                    if (serializable2 == null) {
                        String.format("Failure to convert a map's value to object: %s (%s)", entry.getValue(), ((Value)entry.getValue()).getClass().getCanonicalName());
                        return null;
                    }
                    hashMap.put(entry.getKey(), serializable2);
                }
                return hashMap;
            }
            "Converting to Object from unknown abstract type: ".concat(String.valueOf(abstractType.getClass()));
            return null;
        }
    }

    /**
     * A null value is never stored, and an existing key, even one mapped to null, keeps its
     * current value.
     */
    public static void putIfAbsent(final String key, final String s, final HashMap map) {
        if (s != null && !map.containsKey(key)) {
            map.put(key, s);
        }
    }

    /**
     * Truthiness modelled on JavaScript: undefined, null, 0, -0, NaN and the empty string are
     * false. Every ArrayValue, MapValue and FunctionValue is true, even when empty, and statements
     * or control signals throw.
     */
    public static boolean toBoolean(final Value value) {
        Assert.isTrue(value != null);
        if (value == SpecialValue.UNDEFINED || value == SpecialValue.NULL) {
            return false;
        }
        if (value instanceof BooleanValue) {
            return ((BooleanValue)value).value;
        }
        if (value instanceof NumberValue) {
            final Double value2 = ((NumberValue)value).value;
            // value2 is a boxed Double, so these comparisons unbox and match both 0.0 and -0.0
            // numerically.
            if (value2 == 0 || value2 == -0.0 || Double.isNaN(value2)) {
                return false;
            }
        }
        else if (value instanceof StringValue) {
            if (((StringValue)value).value.isEmpty()) {
                return false;
            }
        }
        else if (isUnsupportedType(value)) {
            throw new IllegalArgumentException(Format.format("Illegal type given to isTruthy: ", value.toString(), "."));
        }
        return true;
    }

    /**
     * Copies a Bundle into a HashMap, converting nested Bundles recursively and lists through
     * toPlainList; other values, such as arrays or Parcelables, are stored as the same objects.
     */
    public static HashMap toMap(final Bundle bundle) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        for (final String s : bundle.keySet()) {
            final Object value = bundle.get(s);
            if (value instanceof Bundle) {
                hashMap.put(s, toMap((Bundle)value));
            }
            else if (value instanceof List) {
                hashMap.put(s, toPlainList((List)value));
            }
            else {
                hashMap.put(s, value);
            }
        }
        return hashMap;
    }
}
