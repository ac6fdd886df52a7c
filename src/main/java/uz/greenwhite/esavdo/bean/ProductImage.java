/*
 * Reads product image records from JSON into an immutable holder with an id, a file name, a MIME
 * type and an image string. Only reading is supported: write throws, so this adapter cannot
 * serialize a ProductImage.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ProductImage {
    public static final JsonAdapter<ProductImage> JSON_ADAPTER = new JsonAdapter<ProductImage>() {
        public static final String K_ID = "id";
        // The field called name is filled from the JSON key "seofilename", not "name". A "name"
        // key in the input is skipped by the default branch.
        public static final String K_NAME = "seofilename";
        public static final String K_MIMITYPE = "mimetype";
        public static final String K_image = "img";

        @Override
        public ProductImage read(JsonInput input) throws IOException {
            input.beginObject();
            String id = null;
            String name = null;
            String mimetype = null;
            String image = null;
            while (input.hasNext()) {
                switch (input.nextName()) {
                    case K_ID:
                        id = input.nextString();
                        break;
                    case K_NAME:
                        name = input.nextString();
                        break;
                    case K_MIMITYPE:
                        mimetype = input.nextString();
                        break;
                    // The "img" value is stored as a single string exactly as read; no decoding
                    // happens here.
                    case K_image:
                        image = input.nextString();
                        break;
                    default:
                        input.skipValue();
                        break;
                }
            }
            input.endObject();
            return new ProductImage(id, name, mimetype, image);
        }

        @Override
        public void write(JsonOutput jsonOutput, ProductImage productImage) throws IOException {
            // Always throws the error returned by AppError.Unsupported, so any caller that tries
            // to serialize a ProductImage fails at this point.
            throw AppError.Unsupported();
        }
    };
    public final String id;
    public final String name;
    public final String mimetype;
    public final String image;

    public ProductImage(String id, String name, String mimetype, String image) {
        this.id = id;
        this.name = name;
        this.mimetype = mimetype;
        this.image = image;
    }
}
