// Stand-in for com.google.firebase.database.GenericTypeIndicator (Firebase Realtime Database): subclass it anonymously,
// e.g. new GenericTypeIndicator<List<Double>>() {}, so the type argument can be read back.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericTypeIndicator<T> {
    Type type() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
