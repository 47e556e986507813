/*
 * Turns a Retrofit request argument into a JSON body: fastjson serializes the value to bytes,
 * which are sent as application/json in UTF-8.
 */
package base;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

  public final static MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");

  @Override public RequestBody convert(@NonNull T value) {
    return RequestBody.create(jsonMediaType, JSON.toJSONBytes(value));
  }
}
