package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

// Label of the close text button.
internal val CloseLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.mobile_close))
}
