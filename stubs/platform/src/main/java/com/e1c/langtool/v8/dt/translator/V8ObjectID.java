// Stand-in for the translation tool's id of a platform object: its uuid.
package com.e1c.langtool.v8.dt.translator;

public record V8ObjectID(String uuid)
{
}
