package com.garratia.bolla.model.Responses;

/**
 * Declares no fields of its own, so Gson fills only what BaseResponse declares.
 */
public class GetForgetPasswordResponse extends BaseResponse {
    //can use the same response as base response template
}
