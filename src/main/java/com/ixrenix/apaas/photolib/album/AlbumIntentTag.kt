/*
 * Intent extra keys and media_type values for the album screens; AlbumIndexActivity reads extras
 * with matching literal strings, so both must change together.
 */
package com.ixrenix.apaas.photolib.album

object AlbumIntentTag
{
    const val Tag_album = "album"
    const val Tag_uris = "uris"
    const val Tag_maxLimit = "maxLimit"
    const val Tag_media_type = "media_type"
    const val Tag_selectedTotal = "selectedTotal"
    const val Tag_unSelectedTotal = "unSelectedTotal"
    const val Tag_submit = "submit"

    const val Tag_mlTexts = "mlTexts"

    //media_type传递的值
    const val Type_Image = "image"
    const val Type_Video = "video"
    //是否是单独选择
    const val Type_Select_one_off = "one-off"
}
