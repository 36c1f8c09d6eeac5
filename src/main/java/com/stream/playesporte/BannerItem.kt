package com.stream.playesporte

/**
 * One banner under dados/informacoesApp/banners. Every property has a default, giving the
 * no-argument constructor Firebase deserialization needs.
 */
data class BannerItem(
    var imagem: String = "",
    var link: String = ""
)
