package de.zennorel.apps.factory.dialer

/**
 * This request code marks speech input results in onActivityResult.
 */
const val REQ_CODE_SPEECH_INPUT = 10
