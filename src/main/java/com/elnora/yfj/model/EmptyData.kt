/*
 * Empty open JSON model whose instances ignore every key in the body.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
open class EmptyData
