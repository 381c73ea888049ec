precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float uStrength;
void main() {
    vec4 c = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(mix(c.rgb, c.rgb * vec3(1.08, 0.94, 1.0), uStrength), c.a);
}
