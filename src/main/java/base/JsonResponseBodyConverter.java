/*
 * Turns a response body into the type Retrofit asked for. The whole body is read as UTF-8 text and
 * the source is closed. fastjson then parses the text into the stored target type.
 */
package base;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  public final Type type;

  public JsonResponseBodyConverter(Type type) {
    this.type = type;
  }

  @Override public T convert(@NonNull ResponseBody value) throws IOException {
    BufferedSource bufferedSource= Okio.buffer(value.source());
    String s = bufferedSource.readUtf8();
    bufferedSource.close();
    return JSON.parseObject(s,type);
  }
}
