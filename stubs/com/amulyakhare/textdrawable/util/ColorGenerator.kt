// Stand-in for the TextDrawable library's colour generator, which no registry here serves: a
// random colour out of a fixed palette, each dark enough for white text.
package com.amulyakhare.textdrawable.util

import java.util.Random

class ColorGenerator private constructor(private val colors: List<Int>) {

    private val random = Random()

    val randomColor: Int
        get() = colors[random.nextInt(colors.size)]

    companion object {
        val MATERIAL = ColorGenerator(
            listOf(0xFFD32F2F, 0xFFC2185B, 0xFF7B1FA2, 0xFF303F9F, 0xFF0288D1, 0xFF00796B, 0xFF388E3C, 0xFFE64A19, 0xFF5D4037)
                .map { it.toInt() }
        )
    }
}
