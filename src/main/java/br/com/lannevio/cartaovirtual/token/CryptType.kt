package br.com.lannevio.cartaovirtual.token

/**
 * Algoritmo HMAC do token do cartão virtual, com o nome que o javax.crypto.Mac aceita.
 */
enum class CryptType(val type: String) {
    SHA1("HmacSHA1"),
    SHA256("HmacSHA256"),
    SHA512("HmacSHA512")
}
