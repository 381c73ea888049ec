precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float uStrength;
void main() {
    vec4 c = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(mix(c.rgb, min(c.rgb * 1.1 + 0.03, 1.0), uStrength), c.a);
}
