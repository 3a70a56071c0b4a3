package com.ixrenix.apaas.photolib.camerax

/** One scene of the smart camera: its code (matched against the AI result) and its name. */
data class SmartScene(val code: String, val name: String)
