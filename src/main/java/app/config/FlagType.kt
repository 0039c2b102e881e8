/*
 * Maps an integer type id to the default value of one flag. getDefault branches on typeId,
 * evaluates a holder expression and discards it, then reads one flag and casts it to Long, Int,
 * String, Boolean or Double. The companion holds one shared instance for each id from 0 to 26. Ids
 * outside 0–25, including 26, go to the else branch. encodeList is independent of typeId and turns
 * a list into a Base64 string through Java serialization.
 */
package app.config

import android.util.Base64
import com.google.android.gms.internal.measurement.A3
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.L3_2
import com.google.android.gms.internal.measurement.M3_2
import com.google.android.gms.internal.measurement.Q3_2
import com.google.android.gms.internal.measurement.S3_2
import com.google.android.gms.internal.measurement.T3_2
import com.google.android.gms.internal.measurement.V3_2
import com.google.android.gms.internal.measurement.d3_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.g3
import com.google.android.gms.internal.measurement.i3_2
import com.google.android.gms.internal.measurement.r4_2
import com.google.android.gms.internal.measurement.s4_2
import com.google.android.gms.internal.measurement.t4_2
import com.google.android.gms.internal.measurement.v3_2
import com.google.android.gms.internal.measurement.w3_2
import com.google.android.gms.internal.measurement.x3_2
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.internal.measurement.z3_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

class FlagType : FlagSource {
    /**
     * This is the only state of an instance. It is set once and picks the branch getDefault takes.
     */
    @JvmField
    val typeId: Int

    /**
     * The id is not range-checked, so any value outside 0–25 silently selects the else branch.
     */
    constructor(id: Int) { this.typeId = id }

    // Serializes the list with Java serialization and encodes the bytes as Base64
    @Throws(IOException::class)
    fun encodeList(list: List<*>): String {
        // The list and every element must be Serializable, or writeObject throws
        // NotSerializableException, which is an IOException.
        val stream = ByteArrayOutputStream()
        val objectStream = ObjectOutputStream(stream)
        objectStream.writeObject(list)
        // ObjectOutputStream buffers its output. Without this flush, toByteArray could miss the
        // final bytes.
        objectStream.flush()
        // Flag 0 is Base64.DEFAULT, so the text wraps into lines and ends with a newline.
        return Base64.encodeToString(stream.toByteArray(), 0)
    }

    override fun getDefault(): Any? {
        // Every numbered branch first evaluates FlagDefinitions.all and discards the result. The
        // branches differ only in the holder they touch and the flag they read.
        when (typeId) {
            0 -> {
                FlagDefinitions.all
                g3.e.get()
                // A stored value that is not a Long throws ClassCastException. No conversion is
                // attempted.
                return i3_2.v0.b() as Long
            }
            1 -> {
                FlagDefinitions.all
                g3.e.get()
                return i3_2.i.b() as Long
            }
            2 -> {
                FlagDefinitions.all
                g3.e.get()
                return i3_2.V.b() as Long
            }
            3 -> {
                FlagDefinitions.all
                g3.e.get()
                // A cast to String? lets a null flag value pass through as null instead of
                // throwing.
                return i3_2.h.b() as String?
            }
            4 -> {
                FlagDefinitions.all
                g3.e.get()
                return i3_2.p0.b() as Long
            }
            5 -> {
                FlagDefinitions.all
                g3.e.get()
                // Int-typed ids read a Long and narrow it with toInt(), which keeps only the low
                // 32 bits. For example, 4294967297L becomes 1 and 2147483648L becomes -2147483648.
                return (i3_2.t.b() as Long).toInt()
            }
            6 -> {
                FlagDefinitions.all
                // Ids 6 to 8 go through Q3_2 and S3_2 rather than g3 and i3_2. They return a
                // Boolean, a Long and a Double.
                Q3_2.e.get()
                return S3_2.a.b() as Boolean
            }
            7 -> {
                FlagDefinitions.all
                Q3_2.e.get()
                return S3_2.e.b() as Long
            }
            8 -> {
                FlagDefinitions.all
                Q3_2.e.get()
                return S3_2.c.b() as Double
            }
            9 -> {
                FlagDefinitions.all
                g3.e.get()
                return (i3_2.q.b() as Long).toInt()
            }
            10 -> {
                FlagDefinitions.all
                g3.e.get()
                return i3_2.e0.b() as Long
            }
            11 -> {
                FlagDefinitions.all
                g3.e.get()
                return (i3_2.p.b() as Long).toInt()
            }
            12 -> {
                FlagDefinitions.all
                g3.e.get()
                return i3_2.a0.b() as String?
            }
            13 -> {
                FlagDefinitions.all
                g3.e.get()
                return i3_2.w0.b() as String?
            }
            14 -> {
                FlagDefinitions.all
                g3.e.get()
                return (i3_2.r0.b() as Long).toInt()
            }
            15 -> {
                FlagDefinitions.all
                g3.e.get()
                return (i3_2.X.b() as Long).toInt()
            }
            16 -> {
                FlagDefinitions.all
                g3.e.get()
                return i3_2.c.b() as Boolean
            }
            17 -> {
                FlagDefinitions.all
                // Ids 17–20 and 24 do not call get(). They cast a nested field and discard it, so
                // a field of the wrong type throws ClassCastException before the flag is read.
                y3_2.e.b.b as z3_2
                return A3.b.b() as Boolean
            }
            18 -> {
                FlagDefinitions.all
                y3_2.e.b.b as z3_2
                return A3.c.b() as Boolean
            }
            19 -> {
                FlagDefinitions.all
                r4_2.e.b.b as s4_2
                return t4_2.a.b() as Boolean
            }
            20 -> {
                FlagDefinitions.all
                v3_2.e.b.b as w3_2
                return x3_2.b.b() as Boolean
            }
            21 -> {
                FlagDefinitions.all
                // Ids 21 to 23 share the T3_2 holder and read three different Boolean flags from
                // V3_2.
                T3_2.e.get()
                return V3_2.f.b() as Boolean
            }
            22 -> {
                FlagDefinitions.all
                T3_2.e.get()
                return V3_2.h.b() as Boolean
            }
            23 -> {
                FlagDefinitions.all
                T3_2.e.get()
                return V3_2.e.b() as Boolean
            }
            24 -> {
                FlagDefinitions.all
                d3_2.e.b.b as e3_2
                return f3_2.a.b() as Boolean
            }
            25 -> {
                FlagDefinitions.all
                g3.e.get()
                return (i3_2.n0.b() as Long).toInt()
            }
            else -> {
                // Unlike the numbered branches, this one skips FlagDefinitions.all. It handles id
                // 26, negative ids and anything above 26.
                K3_2.e.b.b as L3_2
                return M3_2.a.b() as Boolean
            }
        }
    }

/**
 * Each constant's type prefix matches the cast in its branch. For example, INT_SETTING_5 narrows a
 * Long with toInt(), and DOUBLE_SETTING_8 casts to Double. Reuse these instances rather than
 * constructing new ones.
 */
companion object {
    @JvmField
    val LONG_SETTING_0: FlagType = FlagType(0)
    @JvmField
    val LONG_SETTING_1: FlagType = FlagType(1)
    @JvmField
    val LONG_SETTING_2: FlagType = FlagType(2)
    @JvmField
    val STRING_SETTING_3: FlagType = FlagType(3)
    @JvmField
    val LONG_SETTING_4: FlagType = FlagType(4)
    @JvmField
    val INT_SETTING_5: FlagType = FlagType(5)
    @JvmField
    val BOOL_SETTING_6: FlagType = FlagType(6)
    @JvmField
    val LONG_SETTING_7: FlagType = FlagType(7)
    @JvmField
    val DOUBLE_SETTING_8: FlagType = FlagType(8)
    @JvmField
    val INT_SETTING_9: FlagType = FlagType(9)
    @JvmField
    val LONG_SETTING_10: FlagType = FlagType(10)
    @JvmField
    val INT_SETTING_11: FlagType = FlagType(11)
    @JvmField
    val STRING_SETTING_12: FlagType = FlagType(12)
    @JvmField
    val STRING_SETTING_13: FlagType = FlagType(13)
    @JvmField
    val INT_SETTING_14: FlagType = FlagType(14)
    @JvmField
    val INT_SETTING_15: FlagType = FlagType(15)
    @JvmField
    val BOOL_SETTING_16: FlagType = FlagType(16)
    @JvmField
    val BOOL_SETTING_17: FlagType = FlagType(17)
    @JvmField
    val BOOL_SETTING_18: FlagType = FlagType(18)
    @JvmField
    val BOOL_SETTING_19: FlagType = FlagType(19)
    @JvmField
    val BOOL_SETTING_20: FlagType = FlagType(20)
    @JvmField
    val BOOL_SETTING_21: FlagType = FlagType(21)
    @JvmField
    val BOOL_SETTING_22: FlagType = FlagType(22)
    @JvmField
    val BOOL_SETTING_23: FlagType = FlagType(23)
    @JvmField
    val BOOL_SETTING_24: FlagType = FlagType(24)
    @JvmField
    val INT_SETTING_25: FlagType = FlagType(25)
    @JvmField
    val BOOL_SETTING_26: FlagType = FlagType(26)
}
}
