/*
 * Hands Retrofit a JSON converter in each direction. Each response type gets a
 * JsonResponseBodyConverter built for that type. Each request body gets a
 * JsonRequestBodyConverter. Callers register the factory returned by create when building
 * Retrofit.
 */
package base;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory that reads and writes bodies as JSON with fastjson, through
 * {@link JsonRequestBodyConverter} and {@link JsonResponseBodyConverter}.
 */
public class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The declared return type is handed to the converter so it can map the body to it; the
        // annotations and the Retrofit instance are ignored.
        return new JsonResponseBodyConverter<>(type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The request converter is built without the type, so one converter shape serves every
        // request body.
        return new JsonRequestBodyConverter<>();
    }
}
