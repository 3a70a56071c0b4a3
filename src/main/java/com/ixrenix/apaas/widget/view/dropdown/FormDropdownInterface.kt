/*
 * Lets a dropdown form field receive its list of options.
 */
package com.ixrenix.apaas.widget.view.dropdown

interface FormDropdownInterface {

    fun setOptions(optionValues: List<DropdownOptionValue>?)
}
