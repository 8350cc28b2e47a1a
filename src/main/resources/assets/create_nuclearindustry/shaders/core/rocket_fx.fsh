#version 150

// The shapes FxQuads writes, told apart by their texture coordinates: a strip has v from 3 up and
// u from -1 to 1 across it (around 8 for a solid one), a ring has v from -9 to -7, a disc u and v
// from -1 to 1. They fade as the plain vertex-coloured fallbacks do.

uniform vec4 ColorModulator;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float alpha;
    if (texCoord0.y >= 3.0) {
        alpha = texCoord0.x > 4.0 ? 1.0 : 1.0 - abs(texCoord0.x);
    } else if (texCoord0.y <= -5.0) {
        float r = length(vec2(texCoord0.x, texCoord0.y + 8.0));
        alpha = r > 1.0 ? 0.0 : clamp((r - 0.6) / 0.4, 0.0, 1.0);
    } else {
        alpha = clamp(1.0 - length(texCoord0), 0.0, 1.0);
    }
    vec4 color = vertexColor * ColorModulator;
    if (color.a * alpha <= 0.0) discard;
    fragColor = vec4(color.rgb, color.a * alpha);
}
