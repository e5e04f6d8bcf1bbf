package com.lorrirel.identicon.renderer;

/**
 * Renders an identicon.
 *
 * @param <RP> type of the renderer parameters that change the low-level rendering of the identicon
 * @param <R> type of {@link com.lorrirel.identicon.Identicon#getRendered() rendered result}
 */
public interface IdenticonRenderer<RP, R>
{
    /**
     * Renders an identicon for a given numeric code.
     *
     * @param code the identicon key's code; it will be used as-is.
     * @param params renderer-specific parameters (may be {@code null})
     * @return the rendered identicon
     */
    R render(int code, RP params);
}
