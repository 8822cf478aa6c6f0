package com.elnora.yfj.util

import java.nio.charset.StandardCharsets
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 通用工具类
 */
object WeighUtils {

    /**
     * Lazy +? takes the shortest run between two equals signs.
     */
    private val pattern = Pattern.compile("=([-\\.\\d]+?)=") // 匹配两个 = 号之间由数字、小数点和负号组成的字符串

    /**
     * Each byte is one ASCII character.
     */
    fun getStringFromByteArray(data: ByteArray): String? {
        return String(data, StandardCharsets.US_ASCII)
    }

    /*
取子字符串中包含在 “=” “=” 之间的数据
获 取 当 前 接 收 的 数 据 对 应 克 重 ， 返 回 一个double类型的数据。如果获取数据成功返回数据，获取失败返回null
* */
    fun getWeighData(dataString: String): Double? {
        var mWeighNumber: String? = null
        // 在反转后的字符串中找出第一个以=号开始，=号结束的字符串
        val matcher: Matcher = pattern.matcher(StringBuilder(dataString).reverse())
        if (matcher.find()) {
            try {
                mWeighNumber = matcher.group(1) // 取子字符串中包含在 “=” “=” 之间的数据
                // Any minus sign yields 0.0, so negative weights are never returned.
                if (mWeighNumber.indexOf("-") != -1) { // 如果数据中包含 “-” 号
                    return 0.0 // 等于零
                }
                return mWeighNumber.toDouble()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }
}
