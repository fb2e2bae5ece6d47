@file:JvmName("TestRecognizerActivityKt")

package de.zennorel.apps.factory.dialer.ui.test

/**
 * Request code that onActivityResult matches to find the speech result.
 */
const val REQ_CODE_SPEECH_INPUT = 100
