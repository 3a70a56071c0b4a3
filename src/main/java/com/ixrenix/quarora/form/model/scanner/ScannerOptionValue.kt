package com.ixrenix.quarora.form.model.scanner

/** One key/text option of the scanner control. */
class ScannerOptionValue(var key: String?, var text: String?)
