// Stand-in for the translation tool's translated project service (bound only).
package com.e1c.langtool.platform;

public interface ITranslatedProjectManager
{
}
