package com.ixrenix.quarora.widget.input

import com.branezo.eastat.span.DataBindingSpan

/** A mentioned user, set as a span over its "@name" text. */
class InputNameBean(val id: String, val name: String) : DataBindingSpan
