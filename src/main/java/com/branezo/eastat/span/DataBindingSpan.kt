package com.branezo.eastat.span

/** Marks a span that binds a piece of text to data; it is selected and deleted as a whole. */
interface DataBindingSpan
