/*
 * Renders one user-option row, taken from the view model's option list by index, and sends each
 * tap through a debounced click handler.
 */
package com.ixrenix.apaas.android.login.userlogin2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.LoginOptionItem(viewModel: FullLoginViewModel, index: Int) {

    val item = viewModel.userOptionsList.items[index]

    // Keyed on index and viewModel, so the same lambda is kept across recompositions until either
    // of them changes.
    val debouncedClick = remember<() -> Unit>(index, viewModel) {
        { viewModel.userOptionsList.onClick(index) }
    }
    OptionItem(item, rememberDebouncedOnClick(onClick = debouncedClick))
}
