/*
 * Stores string values under keys in one private SharedPreferences file and hands out typed Value
 * handles over that store. Value.get reads the stored string, parses it through its optional
 * JsonAdapter and caches the parsed result; Value.set clears that cache, serializes the value and
 * writes it through save. save removes the key when it is given null. Without an adapter only
 * String values round-trip: get casts the raw string, and set saves null for any other type, which
 * deletes the key.
 */
package uz.greenwhite.esavdo.api.persist;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Pref {
    
    private final Context context;

    public Pref( Context context ) {
        this.context = context;
    }

    private SharedPreferences getPref() {
        return context.getSharedPreferences( "PREFERENCE", Context.MODE_PRIVATE );
    }

    /**
     * Returns null when the key has never been saved or has been removed.
     */
    public String load( String code ) {
        return getPref().getString( code, null );
    }

    public void save( String code, String val ) {
        SharedPreferences.Editor editor = getPref().edit();
        if( val != null )
            editor.putString( code, val );
        else
            editor.remove( code );
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    public MyArray<Pair<String, String>> loadAll() {
        Map<String, ?> values = getPref().getAll();
        List<Pair<String, String>> ls = new ArrayList<>();
        for( String key : values.keySet() ) {
            // Values from getAll are placed into the raw Pair as they are, with no conversion to
            // String.
            ls.add( new Pair( key, values.get( key ) ) );
        }
        return MyArray.from( ls );
    }

    public <E> Value value( String key, @Nullable JsonAdapter<E> adapter, E defaultValue ) {
        return new Value<>( key, adapter, defaultValue );
    }

    public <E> Value value( String key, E defaultValue ) {
        return new Value<E>( key, null, defaultValue );
    }

    public class Value<T> {

        private final String key;
        @Nullable
        private final JsonAdapter<T> adapter;
        private final T defaultValue;
        private T value;


        public Value( String key, @Nullable JsonAdapter<T> adapter, T defaultValue ) {
            this.key = key;
            this.adapter = adapter;
            this.defaultValue = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // Only a parsed adapter result is cached; a raw string without an adapter, or the
            // default, is looked up again on every call.
            if( this.value == null ) {
                String json = load( this.key );
                if( json != null ) {
                    if( this.adapter == null )
                        return ( T ) json;
                    this.value = JsonInput.parse( json, adapter );
                }
                else return this.defaultValue;
            }
            return this.value;
        }

        public void set( T value ) {
            // Dropping the cache makes the next get reload from preferences, so it sees exactly
            // what was stored, including a removal.
            this.value = null;
            String json = null;
            if( value != null ) {
                if( this.adapter != null ) json = JsonOutput.stringify( value, adapter );
                else if( value instanceof String )
                    json = ( String ) value;
            }
            save( this.key, json );
        }
    }
}
