{
  "id": "amber",
  "title": "amber",
  "packages": [
    {"name": "amber 1.0", "description": "Release 1.0.", "group": "Stable", "devices": ["mako"],
     "files": ["https://downloads.example/roms/amber-1.0-mako.zip"]}
  ]
}
