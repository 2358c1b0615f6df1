package br.com.lannevio.biometriafacial.finalizafotos

/**
 * Uma foto tirada na biometria facial (bytes JPEG da miniatura) e se já foi enviada.
 */
class FinalizaFotosModel(val image: ByteArray, var isFinished: Boolean = false)
