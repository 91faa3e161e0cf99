package com.dortevo.smartyoutubetv2.mobile.ui.dialog

/**
 * Non-capturing function that divides a size by three.
 */
internal object DivideByThree : (Int) -> Int {
    /**
     * Integer division truncates toward zero: 10 gives 3, -10 gives -3.
     */
    override fun invoke(dp: Int) = dp / 3
}
